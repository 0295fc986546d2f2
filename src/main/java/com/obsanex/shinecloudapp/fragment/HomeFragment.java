package com.obsanex.shinecloudapp.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.MsgActivity;
import com.obsanex.shinecloudapp.activity.SearchHistoryActivity;
import com.obsanex.shinecloudapp.adapter.FragmentAdapter;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment{
    ViewPager viewPager;
    ModelFragment modelFragment;
    CourseFragment courseFragment;
    RecommendFragment recommendFragment;
    DesignFragment designFragment;
    private Fragment[] fragments = new Fragment[4];
    private List<String> tabTitles;
    TabLayout tabLayout;
    RelativeLayout searchLayout;
    ImageView noticeIcon;
    CloudApiClient apiService;
    int selectedTab;
    private FragmentAdapter pagerAdapter;
    AsyncHttpResponseHandler noticeHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try
            {
                String jsonString = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                if (code == 200) {

                    // data is read as a string and parsed again. This works whether the server
                    // sends a nested object or a JSON-encoded string.
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    int count = data.getInt("all");
                    // Any count other than 0, negative values included, shows the new-notice icon.
                    if (count == 0) {
                        noticeIcon.setImageResource(R.drawable.notice);
                    } else {
                        noticeIcon.setImageResource(R.drawable.havenotice);
                    }
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e)
            {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e)
            {
                ExceptionLogger. printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        }
    };
    private void initFragments()
    {
        tabTitles=new ArrayList<>();
        tabTitles.add("推荐");
        tabTitles.add("模型");
        tabTitles.add("课程");
        tabTitles.add("案例");
        courseFragment=new CourseFragment();
        designFragment=new DesignFragment();
        modelFragment=new ModelFragment();
        recommendFragment=new RecommendFragment();
        // Slots follow the same order as tabTitles above, and both go to FragmentAdapter together,
        // so a reorder must change both.
        fragments[0]=recommendFragment;
        fragments[1]=modelFragment;
        fragments[2]=courseFragment;
        fragments[3]=designFragment;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        viewPager=(ViewPager)view.findViewById(R.id.view_pager);
        tabLayout=(TabLayout)view.findViewById(R.id.tab_layout);
        searchLayout=(RelativeLayout)view.findViewById(R.id.rlHomesearch);
        noticeIcon=(ImageView)view.findViewById(R.id.ivNotice);
        apiService=CloudApiClient.getInstance();
        initFragments();
        pagerAdapter=new FragmentAdapter(getChildFragmentManager(),fragments,tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    // The custom view is inflated once per tab and reused on later calls. The
                    // layout must contain a TextView with id android.R.id.text1, or the next line
                    // fails.
                    tab.setCustomView(R.layout.select_tab_layout_text);
                }
                TextView tabTextView = (TextView)tab.getCustomView().findViewById(android.R.id.text1);
                tabTextView.setTextAppearance(R.style.TabStyle);
                // The color is set after the appearance because setTextAppearance applies the
                // style's text color and would override a color set earlier.
                tabTextView.setTextColor(0xFF333333);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored for the search button, which sends it as the "type" extra. It stays 0
                // until this callback first runs.
                selectedTab = tab.getPosition();
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.select_tab_layout_text);
                }
                TextView tabTextView = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                tabTextView.setTextAppearance(getActivity(), R.style.TabLayoutSelectStyle);
                // Set after the style for the same reason as in the other callback: the style's
                // color would otherwise win.
                tabTextView.setTextColor(Color.BLACK);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),SearchHistoryActivity.class);
                intent.putExtra("type", selectedTab);
                startActivity(intent);
            }
        });
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is reset locally when messages are opened. The count is fetched again
                // only when this view is next created.
                noticeIcon.setImageResource(R.drawable.notice);
                Intent intent=new Intent(getActivity(),MsgActivity.class);
                startActivity(intent);
                StatService.onEvent(getActivity(), "systemMsg", "查看系统消息", 3);


            }
        });

        // The notice count is requested once per view creation.
        apiService.getNoticeCount(noticeHandler);
        return view;
    }

}
