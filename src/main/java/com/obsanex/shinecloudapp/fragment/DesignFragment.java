/*
 * Shows a two-column staggered grid of designs fetched page by page from CloudApiClient, and opens
 * DesignActivity for a tapped item. onCreateView binds the views and requests page 1 through
 * firstPageHandler. That handler either shows an empty-state image and text or builds the adapter
 * over the parsed list. The scroll listener requests the next page through nextPageHandler when
 * scrolling stops at the last item after a downward scroll, and that handler appends to the same
 * list the adapter holds. The fields page, totalPage and loading are shared by the handlers and
 * the listener to track the next page and to keep one next-page request in flight.
 */
package com.obsanex.shinecloudapp.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.DesignActivity;
import com.obsanex.shinecloudapp.entity.DesignEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.DesignAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DesignFragment extends Fragment{
    /**
     * Replaced by the first-page result and then grown in place by later pages; the adapter and
     * the item click listener hold this same list, so appended items show after
     * notifyDataSetChanged.
     */
    List<DesignEntity> designs=new ArrayList<>();
    CloudApiClient apiService;
    /**
     * Number of the next page to request: set to 1 before the first request and raised by one
     * after each successful response, so after pages 1 and 2 have loaded it is 3.
     */
    int page;
    /**
     * Page count reported by the first response; the scroll listener stops fetching once page
     * exceeds it.
     */
    int totalPage;
    /**
     * True while a next-page request is outstanding; nextPageHandler clears it on success, error
     * or failure so a later scroll can fetch again.
     */
    boolean loading;
    StaggeredGridLayoutManager layoutManager;
    RecyclerView recyclerView;
    ImageView noDesignImage;
    TextView noDesignText;
    TextView noDataText;
    DesignAdapter designAdapter;
    AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try
            {
                String json = new String(bytes, "utf-8");
                JSONObject object = new JSONObject(json);
                // Only code 200 updates state; any other code is shown through UiMessages and
                // leaves page unchanged.
                int code = object.getInt("code");
                if (code == 200) {
                    page++;
                    totalPage = object.getInt("totalPage");

                    // A total of zero pages means there is nothing to show, so the grid is hidden
                    // in favour of the empty-state image and text.
                    if (totalPage == 0) {
                        noDesignText.setVisibility(View.VISIBLE);
                        noDesignImage.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDesignText.setVisibility(View.GONE);
                        noDesignImage.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        JSONArray result = object.getJSONArray("results");
                        // Assigning a new list here and wrapping it in a new adapter in
                        // showDesigns is what ties designs to the adapter for later appends.
                        designs = ApiJsonParser.parseDesignEntries(result);
                        showDesigns(designs);
                    }
                } else {
                    UiMessages.showErrorCode(code);
                }
            }catch (UnsupportedEncodingException e)
            {
                ExceptionLogger.printEncodingException(e);
            }catch (Exception e)
            {
                // Parse errors, such as a missing key, are only logged and the grid is left as it
                // was.
                ExceptionLogger.printException(e);
            }
        }


        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * 获取数组中的最大值
     */
    private int findMaxValue(int[] arr) {
        // Returns the largest value; an empty array gives Integer.MIN_VALUE. With two spans
        // reporting last visible positions {9, 8}, the result is 9.
        int length = arr.length;
        int max = Integer.MIN_VALUE;//最小的整数
        for (int i = 0; i < length; i++) {
            if (arr[i]>max)
                max = arr[i];
        }
        return max;
    }
    
    private void showDesigns(final List<DesignEntity> designList)
    {
        // A new adapter is built on every call, so the grid then shows exactly designList.
        designAdapter =new DesignAdapter(getActivity(),designList);
        designAdapter.setOnItemClickListener(new DesignAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, DesignEntity entry) {
                Intent intent=new Intent(getActivity(),DesignActivity.class);
                // position indexes designList, the list the adapter shows, so the tapped entry's
                // uuid and image path are passed to DesignActivity.
                intent.putExtra("uuid",designList.get(position).getUuid());
                intent.putExtra("img",designList.get(position).getImgPath());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(designAdapter);
    }

    AsyncHttpResponseHandler nextPageHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try
            {
                String json = new String(bytes, "utf-8");
                JSONObject object = new JSONObject(json);
                int code = object.getInt("code");
                if (code == 200) {
                    page++;
                    JSONArray result =object.getJSONArray(("results"));
                    // Appends to the list the adapter already holds instead of replacing it, so
                    // the existing adapter only needs notifying; designAdapter is set by the
                    // first-page handler.
                    designs.addAll(ApiJsonParser.parseDesignEntries(result));
                    designAdapter.notifyDataSetChanged();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e)
            {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e)
            {
                ExceptionLogger. printException(e);
            } finally
            {
                // Runs whatever happened above, so a bad response cannot leave loading at true.
                loading = false;
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Clears the flag without changing page, so the same page is requested again on the
            // next qualifying scroll.
            loading = false;
        }
    };
    private void initViews(View view)
    {
        recyclerView=(RecyclerView)view.findViewById(R.id.gvDesign);
        // Two vertical columns, with the manager's gap handling switched off on the next line.
        layoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        noDesignImage=(ImageView)view.findViewById(R.id.ivNoDesign);
        noDesignText=(TextView)view.findViewById(R.id.tvNoDesign);
        noDataText=(TextView)view.findViewById(R.id.tvNoData);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_design,container,false);
        initViews(view);
        apiService=CloudApiClient.getInstance();
        // Set before the first request so that a successful response makes it 2, the first page
        // nextPageHandler fetches.
        page = 1;
        apiService.getDesignList(1, firstPageHandler);
        setupScrollListener();

        StatService.onEvent(getActivity(), "designPage", "设计页面", 0);

        return view;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setupScrollListener() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isScrollingDown=false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Span assignments are recomputed each time scrolling stops, before the last
                    // visible positions are read.
                    layoutManager.invalidateSpanAssignments();
                    int[]lastPositions=new int[layoutManager.getSpanCount()];
                    lastPositions=layoutManager.findLastVisibleItemPositions(lastPositions);
                    // Each span reports its own last visible position and the largest is the last
                    // item on screen. Example: 20 items with spans reporting {19, 18} gives 19,
                    // which equals itemCount - 1, so the end is reached.
                    int lastItemPosition=findMaxValue(lastPositions);
                    // Also requires that the most recent scroll step was downward.
                    if (lastItemPosition == layoutManager.getItemCount()-1&&isScrollingDown) {
                        // page past totalPage means every page has been fetched: with totalPage 3,
                        // page becomes 4 after the third load and only the no-more-data text is
                        // shown.
                        if (page>totalPage) {
                            noDataText.setVisibility(View.VISIBLE);
                            return;
                        }

                        if (loading) {
                            return;
                        }
                        // Set before the request so further idle events at the bottom return early
                        // until nextPageHandler clears it.
                        loading = true;
                        noDataText.setVisibility(View.INVISIBLE);
                        apiService.getDesignList(page, nextPageHandler);
                    }
                }
                else {
                    // Any non-idle state hides the no-more-data text again.
                    noDataText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the direction of the latest scroll step; dy of zero or less counts as
                // not downward.
                if(dy>0) isScrollingDown=true;
                else isScrollingDown=false;
            }
        });
    }

}
