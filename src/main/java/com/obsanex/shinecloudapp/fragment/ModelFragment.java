/*
 * Shows a grid of models loaded page by page from CloudApiClient, plus category buttons that each
 * open ModelListActivity with a filter extra. onCreateView binds the views, requests page 1
 * through firstPageHandler and then installs the listeners. The first response records the total
 * page count and builds the adapter over the parsed list. Later pages are requested when
 * ScrollListener calls scrollCallback, and nextPageHandler appends them to the same list the
 * adapter wraps. The fields page, totalPage and loading are shared between the callback and the
 * handlers to choose the next page and to keep a single next-page request outstanding; tapping a
 * grid item opens ModelDetailActivity.
 */
package com.obsanex.shinecloudapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.ModelDetailActivity;
import com.obsanex.shinecloudapp.activity.ModelListActivity;
import com.obsanex.shinecloudapp.entity.NewModel;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.SimiModelAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import listener.ScrollListener;

/**
 * Acts as the click listener for every category button itself, dispatching on the view id in
 * onClick.
 */
public class ModelFragment extends Fragment implements View.OnClickListener {
    Button allModelButton;
    Button vipModelButton;
    Button homeVillaButton;
    Button hotelRepartButton;
    Button relaxationButton;
    Button outBuildButton;
    Button freeModelButton;
    Button singleModelButton;
    Button commercialSpaceButton;
    Button workSpaceButton;
    Button publicSpaceButton;
    CloudApiClient apiService;
    GridView modelGrid;
    /**
     * Replaced by the first response and extended in place by later ones; the adapter and the item
     * click listener both read this list.
     */
    List<NewModel> models=new ArrayList<>();
    SimiModelAdapter modelAdapter;
    /**
     * Next page number to request: starts at 1 and rises by one with each successful response.
     */
    int page;
    int totalPage;
    /**
     * Guards scrollCallback so that only one next-page request runs at a time; nextPageHandler
     * clears it on success, error or failure.
     */
    boolean loading;
    ScrollListener.LoadCallback scrollCallback=new ScrollListener.LoadCallback() {
        @Override
        public void onLoadMore() {
            // Skips the call while a next-page request is still pending.
            if (loading) {
                return;
            }
            loading = true;
            // Once page passes totalPage every page has been loaded; with totalPage 2 that happens
            // after the second response raises page to 3.
            if (page > totalPage) {
                return;
            }
            // Same filter arguments as the first request in onCreateView; only the page number and
            // the handler differ.
            apiService.getModelList(null, page, null, 0L, 0L, 0L, 0, 0, 0, 0, 0, 0, 0, null, null, null,nextPageHandler);
        }
    };
    AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try
            {
                String json = new String(bytes, "utf-8");
                JSONObject object = new JSONObject(json);
                int code = object.getInt("code");
                // Responses with any other code fall through without changing page or the grid.
                if (code == 200) {
                    page++;
                    // The model page sits under the "page" key, read as a string and parsed again
                    // into an object holding totalPage and results.
                    JSONObject data=new JSONObject(object.getString("page"));
                    totalPage = data.getInt("totalPage");
                    JSONArray result = data.getJSONArray("results");
                    // Assigns a new list that showModels wraps in a new adapter; later pages are
                    // appended to this same object.
                    models = ApiJsonParser.parseDiscountedModels(result);
                    showModels(models);
                }
            }catch (UnsupportedEncodingException e)
            {
                ExceptionLogger.printEncodingException(e);
            }catch (Exception e)
            {
                // Parse errors, such as a missing key, are only logged and page stays as it was.
                ExceptionLogger.printException(e);
            }
        }


        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // A failed first request only shows a slow-network toast and leaves page at 1.
            UiMessages.showSlowNetworkToast();
        }
    };
    AsyncHttpResponseHandler nextPageHandler=new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try
            {
                String json = new String(bytes, "utf-8");
                JSONObject object = new JSONObject(json);
                int code = object.getInt("code");
                if (code == 200) {
                    // The field page is raised here; the local named page declared on the next
                    // line shadows it only from that point on.
                    page++;
                    JSONObject page=new JSONObject(object.getString("page"));
                    JSONArray result =page.getJSONArray("results");
                    // Appending to the list the adapter already wraps lets notifyDataSetChanged
                    // show the new items without a new adapter; modelAdapter is set by the first
                    // response.
                    models.addAll(ApiJsonParser.parseDiscountedModels(result));
                    modelAdapter.notifyDataSetChanged();
                }
            } catch (UnsupportedEncodingException e)
            {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e)
            {
                ExceptionLogger. printException(e);
            } finally
            {
                // Runs on every outcome, including parse errors, so a later scroll can request
                // again.
                loading = false;
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
            // page is unchanged, so the next load request asks for the same page again.
            loading = false;
        }
    };

    /**
     * 填充模型GridView
     * @param modelList  模型列表
     */
    private void showModels(List<NewModel> modelList)
    {
        // A fresh adapter per call, so the grid then shows exactly modelList.
        modelAdapter=new SimiModelAdapter(getActivity(),modelList);
        modelGrid.setAdapter(modelAdapter);
    }

    /**
     * 设置监听器
     */
    private void setupListeners()
    {
        allModelButton.setOnClickListener(this);
        vipModelButton.setOnClickListener(this);
        homeVillaButton.setOnClickListener(this);
        hotelRepartButton.setOnClickListener(this);
        relaxationButton.setOnClickListener(this);
        outBuildButton.setOnClickListener(this);
        freeModelButton.setOnClickListener(this);
        singleModelButton.setOnClickListener(this);
        commercialSpaceButton.setOnClickListener(this);
        workSpaceButton.setOnClickListener(this);
        publicSpaceButton.setOnClickListener(this);
        // Wraps scrollCallback, the only path by which later pages are requested.
        ScrollListener scrollListener=new ScrollListener(scrollCallback);
        modelGrid.setOnScrollListener(scrollListener);
        modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(getActivity(),ModelDetailActivity.class);
                // The index i is used against models, the list the adapter shows, to pass the
                // tapped model's uuid, id and image.
                intent.putExtra("uuid",models.get(i).getmUuid());
                intent.putExtra("modelId",models.get(i).getmId());
                intent.putExtra("modelImg",models.get(i).getmImg());
                startActivity(intent);
            }
        });
    }
    public void initViews(View view)
    {
        // onCreateView calls this before setupListeners, which dereferences every field set here.
        allModelButton=(Button)view.findViewById(R.id.btn_allModel);
        vipModelButton=(Button)view.findViewById(R.id.btn_vipModel);
        homeVillaButton=(Button)view.findViewById(R.id.btn_homeVilla);
        hotelRepartButton=(Button)view.findViewById(R.id.btn_hotelRepart);
        relaxationButton=(Button)view.findViewById(R.id.btn_relaxation);
        outBuildButton=(Button)view.findViewById(R.id.btn_outBuild);
        freeModelButton=(Button)view.findViewById(R.id.btn_freeModel);
        singleModelButton=(Button)view.findViewById(R.id.btn_singleModel);
        commercialSpaceButton=(Button)view.findViewById(R.id.btn_commercialSpace);
        workSpaceButton=(Button)view.findViewById(R.id.btn_workSpace);
        publicSpaceButton=(Button)view.findViewById(R.id.btn_publicSpace);
        modelGrid=(GridView)view.findViewById(R.id.gvAllModel);
    }
    @Override
    public void onClick(View v) {
        int buttonId=v.getId();
        // One intent gets a single extra per button. Nine buttons set kid to a category number
        // (btn_hotelRepart sends kid 5, for example), while the VIP and free buttons instead send
        // vip or freePrice as 1.
        Intent intent=new Intent(getActivity(),ModelListActivity.class);
        // An id that matches no case leaves the intent unused and starts nothing.
        switch (buttonId)
        {
            case R.id.btn_allModel:
                intent.putExtra("kid", 0);
                startActivity(intent);
                break;
            case R.id.btn_vipModel:
                intent.putExtra("vip",1);
                startActivity(intent);
                break;
            case R.id.btn_homeVilla:
                intent.putExtra("kid",1);
                startActivity(intent);
                break;
            case R.id.btn_hotelRepart:
                intent.putExtra("kid",5);
                startActivity(intent);
                break;
            case R.id.btn_relaxation:
                intent.putExtra("kid",9);
                startActivity(intent);
                break;
            case R.id.btn_outBuild:
                intent.putExtra("kid",10);
                startActivity(intent);
                break;
            case R.id.btn_freeModel:
                intent.putExtra("freePrice",1);
                startActivity(intent);
                break;
            case R.id.btn_singleModel:
                intent.putExtra("kid",4);
                startActivity(intent);
                break;
            case R.id.btn_commercialSpace:
                intent.putExtra("kid",6);
                startActivity(intent);
                break;
            case R.id.btn_workSpace:
                intent.putExtra("kid",8);
                startActivity(intent);
                break;
            case R.id.btn_publicSpace:
                intent.putExtra("kid",7);
                startActivity(intent);
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode,null);
        initViews(view);
        apiService=CloudApiClient.getInstance();
        page = 1;
        // Reset together with page so a recreated view starts with no pending request.
        loading = false;
        // Page 1 is requested before the listeners are installed; the handler runs later, when the
        // response arrives.
        apiService.getModelList(null, 1, null, 0L, 0L, 0L, 0, 0, 0, 0, 0, 0, 0, null, null, null,firstPageHandler);
        setupListeners();
        StatService.onEvent(getActivity(), "modelPage", "模型页面", 0);

        return view;
    }
    @Override
    public void onResume() {
        // Only defers to the base class.
        super.onResume();
    }
}
