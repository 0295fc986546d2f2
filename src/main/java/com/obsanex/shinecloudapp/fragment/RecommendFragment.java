/*
 * Builds the home recommendation screen. onCreateView inflates the layout, caches its views
 * through initViews, and then sends six requests through the shared CloudApiClient instance. Each
 * request is answered by one of the handler fields. A handler decodes the JSON body and checks its
 * code field. On 200 it stores the parsed list in a field and passes it to a show method that
 * binds a new adapter; other codes go to UiMessages. The click listeners from setListeners read
 * those same list fields when a click happens, so each click uses whatever the latest response
 * stored.
 */
package com.obsanex.shinecloudapp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.w_2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.ChitActivity;
import com.obsanex.shinecloudapp.activity.ChitSonActivity;
import com.obsanex.shinecloudapp.activity.CourseDetailActivity;
import com.obsanex.shinecloudapp.activity.DowndotChargeActivity;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.activity.ModelDetailActivity;
import com.obsanex.shinecloudapp.activity.MsgActivity;
import com.obsanex.shinecloudapp.activity.OfflineCourseDetailActivity;
import com.obsanex.shinecloudapp.activity.PanosActivity;
import com.obsanex.shinecloudapp.activity.TaskActivity;
import com.obsanex.shinecloudapp.activity.TechArticleDetailActivity;
import com.obsanex.shinecloudapp.entity.Article;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.entity.NewModel;
import com.obsanex.shinecloudapp.entity.Task;
import com.obsanex.shinecloudapp.entity.TicketEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.MyGridView;
import com.obsanex.shinecloudapp.view.MyListView;
import com.youth.banner.Banner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.ArticleRecyclerAdapter;
import app.adapter.CourseAdapter;
import app.adapter.CouponAdapter;
import app.adapter.SimiModelAdapter;
import app.adapter.TaskAdapter2;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import listener.BannerClickListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loader.BannerImageLoader;

public class RecommendFragment extends Fragment implements View.OnClickListener {
    /**
     * Section links. onClick routes each one to a tab of the host activity.
     */
    TextView allModelText, allCourseText, allRenderText, moreRenderText, allTechArticleText;
    /**
     * Set by casting the host in onCreateView. Used to switch fragments by two string keys.
     */
    MainActivity mainActivity;
    /**
     * Holds the full parsed model list. The grid shows only a copy of its first four, and the grid
     * click indexes into this full list; positions 0 to 3 match because the copy keeps the order.
     */
    private List<NewModel> models = new ArrayList<>();
    /**
     * Null until coursesHandler succeeds. After that it holds at most four courses, and the course
     * grid click reads from it.
     */
    private List<Course> courses;
    /**
     * Starts empty so initViews can attach an adapter to the recycler before any response arrives.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Replaced on each tasksHandler success. The render list click indexes into it.
     */
    List<Task> tasks = new ArrayList<>();
    /**
     * Parsed receivable coupons. Their count decides the red dot, and the coupon dialog lists
     * them.
     */
    List<TicketEntity> coupons = new ArrayList<>();
    MyGridView newestModelGrid, newestCourseGrid;
    MyListView renderListView;
    RecyclerView techArticleRecycler;
    RelativeLayout panoLayout, couponLayout, chargeLayout, msgLayout, renderLayout;
    CloudApiClient cloudService;
    TaskAdapter2 taskAdapter;
    ArticleRecyclerAdapter articleAdapter;
    Banner banner;
    /**
     * Static, so every instance shares this one view reference. Each initViews call points it at
     * the newest layout.
     */
    private static ImageView redDot;
    //获取最新模型
    AsyncHttpResponseHandler newestModelsHandler = new AsyncHttpResponseHandler() {

        // The body is decoded as UTF-8 and parsed. The results array sits inside the object under
        // "page".
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String jsonString = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                if (code == (200)) {
                    // getString returns nested JSON as text whether the value is an object or an
                    // escaped string, and parsing it again gives an object in both cases.
                    String page = jsonObject.getString("page");
                    JSONObject jsonPage = new JSONObject(page);
                    JSONArray jsonArray = jsonPage.getJSONArray("results");
                    // The field keeps every parsed result, not just the ones shown, because the
                    // grid click reads from it.
                    models = ApiJsonParser.parseModels(jsonArray);
                    List<NewModel> newModels = new ArrayList<>();
                    // At most four results are copied, so a shorter list is shown as it is.
                    for (int i = 0; i < 4 && i < models.size(); i++) {
                        newModels.add(models.get(i));
                    }
                    showModels(newModels);
                } else {
                    // Any non-200 code leaves the grid and the models field unchanged and shows
                    // only the error message.
                    UiMessages.showErrorCode(code);
                }

            } catch (UnsupportedEncodingException err) {
                // Exceptions are only logged. A malformed body therefore leaves the section as it
                // was, with no message to the user.
                ExceptionLogger.printEncodingException(err);
            } catch (Exception err) {
                // 未知异常处理
                ExceptionLogger.printException(err);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            // Every transport failure shows the same toast, whatever the status code.
            UiMessages.showSlowNetworkToast();
        }

    };

    AsyncHttpResponseHandler coursesHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The course array sits two levels down, under data and then data again.
            try {
                String jsonString = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                if (code == (200)) {
                    String data = jsonObject.getString("data");
                    JSONObject jsonData = new JSONObject(data);
                    JSONArray jsonArray = jsonData.getJSONArray("data");
                    // The field is replaced before the loop and holds at most the first four
                    // courses, so a shorter list is shown as it is.
                    courses = new ArrayList<>();
                    List<Course> parsedCourses = ApiJsonParser.parseCourses(jsonArray);
                    for (int i = 0; i < 4 && i < parsedCourses.size(); i++) {
                        // The array is parsed once. Only item i of that parse is kept here.
                        courses.add(parsedCourses.get(i));
                    }
                    // The field itself is passed to the adapter, so the grid and its click
                    // listener read the same list object.
                    showCourses(courses);
                } else {
                    UiMessages.showErrorCode(code);
                }

            } catch (UnsupportedEncodingException err) {
                ExceptionLogger.printEncodingException(err);
            } catch (Exception err) {
                // 未知异常处理
                ExceptionLogger.printException(err);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();
        }

    };

    AsyncHttpResponseHandler bannerHandler = new AsyncHttpResponseHandler() {

        @Override
        @TargetApi(24)
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Builds three lists side by side (target, image, title) so that index i in each one
            // refers to the same advertisement.
            try {
                String jsonString = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                if (code == (200)) {
                    String data = jsonObject.getString("data");
                    JSONObject jsonData = new JSONObject(data);
                    JSONArray advertisements = jsonData.getJSONArray("data");
                    //定义空list存放url
                    final List<String> targetUrls = new ArrayList<>();
                    List<String> imageUrls = new ArrayList<>();
                    List<String> imageTitles = new ArrayList<>();
                    // An empty array is replaced by one fixed entry, so the banner always gets at
                    // least one image and one click target.
                    if (advertisements.length() > 0) {
                        for (int i = 0; i < advertisements.length(); i++) {
                            // Each element must be an object that carries otherInfo and
                            // advertisementBase. A missing key throws, and the catch below then
                            // skips the whole banner setup.
                            JSONObject advertisement = (JSONObject) advertisements.get(i);
                            JSONObject otherInfo = advertisement.getJSONObject("otherInfo");
                            JSONObject advertisementBase = advertisement.getJSONObject("advertisementBase");
                            String targetUrl = advertisementBase.getString("adTargetUrl");
                            String imageUrl = otherInfo.getString("imageUrl");
                            String imageTitle = advertisementBase.getString("adName");
                            targetUrls.add(targetUrl);
                            imageUrls.add(imageUrl);
                            imageTitles.add(imageTitle);
                        }
                    } else {
                        // Fallback entry with a fixed target, image and title. Its title matches
                        // the index used by the click handler.
                        String targetUrl = "https://portal.example/";
                        String imageUrl = "https://oss-cn-beijing.aliyuncs.com/bz-prod/bz/image/2109/319f1bba5807719438c4755f4f7a4da3.jpg";
                        String imageTitle = "默认";
                        targetUrls.add(targetUrl);
                        imageUrls.add(imageUrl);
                        imageTitles.add(imageTitle);
                    }
                    banner.w(new BannerImageLoader());
                    //设置图片网址或地址的集合
                    banner.E(imageUrls);
                    //设置轮播的标题集合
                    banner.t(imageTitles);
                    banner.r(1);
                    banner.v(3000);
                    banner.x(7);
                    banner.q(true);
                    //设置广告图片点击事件
                    banner.y(new BannerClickListener() {
                        @Override
                        public void onBannerClick(int i) {
                            // Position i indexes the final targetUrls list captured from this
                            // response. Example: with three ads, tapping the second opens
                            // targetUrls.get(1).
                            Intent intent = new Intent();
                            // This is the ACTION_VIEW action string, so the system chooses an app
                            // to open the URI.
                            intent.setAction("android.intent.action.VIEW");
                            String url = targetUrls.get(i);
                            // An empty target string falls back to the same portal address used
                            // for the empty-array case.
                            Uri content_url = Uri.parse(url.equals("") ? "https://portal.example" : url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
                    //轮播开始
                    banner.A();
                } else {
                    // On a non-200 code the banner is not configured at all.
                    UiMessages.showErrorCode(code);
                }

            } catch (UnsupportedEncodingException err) {
                ExceptionLogger.printEncodingException(err);
            } catch (Exception err) {
                // 未知异常处理
                ExceptionLogger.printException(err);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();
        }

    };

    /**
     * Callback for the course access-count request sent from the course grid click. The response
     * body is ignored; only a non-200 code is reported.
     */
    AsyncHttpResponseHandler courseDetailHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String jsonString = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                if (code != (200)) {
                    UiMessages.showErrorCode(code);
                }

            } catch (UnsupportedEncodingException err) {
                ExceptionLogger.printEncodingException(err);
            } catch (Exception err) {
                // 未知异常处理
                ExceptionLogger.printException(err);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();
        }

    };

    /**
     * Unlike the other endpoints, the job array sits directly under "data".
     */
    AsyncHttpResponseHandler tasksHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String jsonString = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                if (code == (200)) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // An empty array hides the whole render section. Any entries make it visible
                    // and rebind the list.
                    if (data.length() == 0) {
                        renderLayout.setVisibility(View.GONE);
                    } else {
                        renderLayout.setVisibility(View.VISIBLE);
                        tasks = ApiJsonParser.parseTasksDetailed(data);
                        showTasks(tasks);
                        // showTasks has just installed a new adapter over the same list, and this
                        // notifies that adapter.
                        if (taskAdapter != null) {
                            taskAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(getActivity(), jsonObject.getString("url"));
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException err) {
                ExceptionLogger.printJsonException(err);
            } catch (UnsupportedEncodingException err) {
                ExceptionLogger.printEncodingException(err);
            } catch (Exception err) {
                // 未知异常处理
                ExceptionLogger.printException(err);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    AsyncHttpResponseHandler articlesHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String jsonString = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                if (code == (200)) {
                    // Articles are read from data and then articles.
                    String data = jsonObject.getString("data");
                    JSONObject jsonData = new JSONObject(data);
                    JSONArray jsonArray = jsonData.getJSONArray("articles");
                    articles = ApiJsonParser.parseArticles(jsonArray);
                    // Notifies the adapter attached at this moment; showArticles then replaces it
                    // with one built over the new list.
                    if (articleAdapter != null) {
                        articleAdapter.notifyDataSetChanged();
                    }
                    showArticles(articles);
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(getActivity(), jsonObject.getString("url"));
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException err) {
                ExceptionLogger.printJsonException(err);
            } catch (UnsupportedEncodingException err) {
                ExceptionLogger.printEncodingException(err);
            } catch (Exception err) {
                // 未知异常处理
                ExceptionLogger.printException(err);
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();
        }


    };

    AsyncHttpResponseHandler couponsHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String jsonString = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                // The coupons field is set before showCouponDialog because the dialog's adapter
                // reads the field.
                if (code == (200)) {
                    String data = jsonObject.getString("data");
                    JSONObject jsonData = new JSONObject(data);
                    JSONArray jsonArray = jsonData.getJSONArray("data");
                    coupons = ApiJsonParser.parseTickets(jsonArray);
                    // With no coupons the dot is hidden and nothing else happens. Otherwise the
                    // dot is shown, the receive-all request is sent, and the dialog opens.
                    if (coupons.size() == 0) {
                        redDot.setVisibility(View.GONE);
                    } else {
                        redDot.setVisibility(View.VISIBLE);
                        // This request is sent before the dialog appears, so it does not wait on
                        // any choice the user makes there.
                        cloudService.receiveAllCoupons(couponStatusHandler);
                        showCouponDialog();
                    }
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException err) {
                ExceptionLogger.printJsonException(err);
            } catch (UnsupportedEncodingException err) {
                ExceptionLogger.printEncodingException(err);
            } catch (Exception err) {
                // 未知异常处理
                ExceptionLogger.printException(err);
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();
        }


    };

    /**
     * Callback for receiveAllCoupons. It only reports non-200 codes and changes no state.
     */
    AsyncHttpResponseHandler couponStatusHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String jsonString = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.getInt("code");
                if (code != (200)) {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException err) {
                ExceptionLogger.printJsonException(err);
            } catch (UnsupportedEncodingException err) {
                ExceptionLogger.printEncodingException(err);
            } catch (Exception err) {
                // 未知异常处理
                ExceptionLogger.printException(err);
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            UiMessages.showSlowNetworkToast();
        }


    };

    /**
     * Builds a new adapter on every call. The listener captures articleList, so clicks index into
     * the list this adapter was built from.
     */
    private void showArticles(final List<Article> articleList) {

        articleAdapter = new ArticleRecyclerAdapter(getActivity(), articleList);
        articleAdapter.setOnArticleClickListener(new ArticleRecyclerAdapter.OnArticleClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, Article data) {
                // Position 3 switches to the article tab of the study fragment. Any other position
                // opens that article's detail page by uuid; for example, position 1 opens
                // articleList.get(1).
                if (position == 3) {
                    mainActivity.selectFragment("article", "studyfragment");
                } else {
                    Intent intent = new Intent(getActivity(), TechArticleDetailActivity.class);
                    intent.putExtra("uuid", articleList.get(position).getaUuid());
                    startActivity(intent);
                }
            }
        });
        techArticleRecycler.setAdapter(articleAdapter);
    }

    /**
     * A new adapter on every call. The grid's click listener reads the courses field, not the
     * adapter.
     */
    private void showCourses(List<Course> courses) {
        CourseAdapter courseAdapter = new CourseAdapter(getActivity(), courses);
        newestCourseGrid.setAdapter(courseAdapter);
    }

    /**
     * Receives only the trimmed copy of up to four models, while the click listener reads the full
     * models field.
     */
    private void showModels(List<NewModel> models) {
        SimiModelAdapter modelAdapter = new SimiModelAdapter(getActivity(), models);
        newestModelGrid.setAdapter(modelAdapter);
    }

    private void showCouponDialog() {
        // show() runs before the window is configured. The layout set afterwards takes the place
        // of the dialog's default content, and the findViewById calls below only work once it is
        // set.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_get_coupon);
        WindowManager.LayoutParams params = window.getAttributes();
        // Wraps the dialog to its content width and centers it on screen.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        ListView couponList = (ListView) window.findViewById(R.id.lvCoupon);
        couponList.setAdapter(new CouponAdapter(getActivity(), coupons));
        Button yes = (Button) window.findViewById(R.id.btnDGetC);
        ImageView close = (ImageView) window.findViewById(R.id.ivCloseDialog);
        // Closing keeps the red dot visible because the coupons have not been viewed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redDot.setVisibility(View.VISIBLE);
                dialog.cancel();
            }
        });
        // Confirming hides the dot and opens the coupon screen. Both buttons then cancel the
        // dialog.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redDot.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), ChitActivity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
    }

    /**
     * Rebinds the render list with a new adapter over the given list. tasksHandler calls it.
     */
    public void showTasks(List<Task> tasks) {
        taskAdapter = new TaskAdapter2(getActivity(), tasks);
        renderListView.setAdapter(taskAdapter);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        // Each case maps a view id to a destination. tvAllRender and tvMoreRender both open the
        // same task tab.
        int id = view.getId();
        switch (id) {
            case R.id.tvAllModel:
                mainActivity.selectFragment("frament1", "materialfragment");
                break;
            case R.id.tvAllCourse:
                mainActivity.selectFragment("course", "studyfragment");
                break;
            case R.id.tvAllRender:
                mainActivity.selectFragment("frament1", "taskfragment");
                break;
            case R.id.tvAllTechArticle:
                mainActivity.selectFragment("article", "studyfragment");
                break;
            case R.id.tvMoreRender:
                mainActivity.selectFragment("frament1", "taskfragment");
                break;
            case R.id.rl_h_msg:
                startActivity(new Intent(getActivity(), MsgActivity.class));
                break;
            case R.id.rl_h_charge:
                Intent intent = new Intent(getActivity(), DowndotChargeActivity.class);
                // businessType 0 is passed to the charge screen as given.
                intent.putExtra("businessType", 0);
                startActivity(intent);
                break;
            case R.id.rl_h_coupon:
                // The dot is hidden before either branch, so opening the coupon screen from here
                // always clears it.
                redDot.setVisibility(View.GONE);
                // When the static photoDirName contains a dot, ChitSonActivity is opened instead
                // of ChitActivity.
                if (CloudApiClient.photoDirName.contains(".")) {
                    startActivity(new Intent(getActivity(), ChitSonActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ChitActivity.class));
                }
                w_2.h(getActivity(), "checkRenderChit", "查看渲染代金券", 3);
                break;
            case R.id.rl_h_pano:
                startActivity(new Intent(getActivity(), PanosActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views must be cached before any handler or listener touches them,
        // so initViews runs first.
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        // The host must be a MainActivity; any other host makes this cast throw.
        mainActivity = (MainActivity) getActivity();
        initViews(rootView);
        // All requests go through this one shared client instance.
        cloudService = CloudApiClient.getInstance();
        // The arguments are passed to the client as they stand; newestModelsHandler trims the
        // result to four entries.
        cloudService.selectModels(null, 1, null, 0L, 0L, 0L, 0, 0, 0, 0, 0, 0, 0, null, null, "a2", newestModelsHandler);
        cloudService.listOnlineCourses(1, coursesHandler);
        cloudService.listHomeAdvertisements(bannerHandler);

        // Whether the render section is shown depends only on this response.
        cloudService.listAllJobs(tasksHandler);
        cloudService.searchArticles("", "", 1, 2, 1, articlesHandler);
        // The result of this request decides the red dot and whether the coupon dialog appears.
        cloudService.listReceivableCoupons(couponsHandler);
        // Listeners are attached after the requests are sent. They read the list fields only when
        // a click happens, so it does not matter which comes first.
        setListeners();
        return rootView;
    }

    public void setListeners() {
        allModelText.setOnClickListener(this);
        moreRenderText.setOnClickListener(this);
        allCourseText.setOnClickListener(this);
        allRenderText.setOnClickListener(this);
        allTechArticleText.setOnClickListener(this);
        panoLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        // The position indexes the tasks field, which starts empty and is replaced by
        // tasksHandler.
        renderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                // putExtra takes the Task object directly, so Task must be Serializable or
                // Parcelable for this to compile.
                intent.putExtra("task", tasks.get(position));
                startActivity(intent);
            }
        });
        newestModelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ModelDetailActivity.class);
                // Reads the full models list. Visible positions 0 to 3 line up with it because the
                // grid shows its first four entries in order.
                intent.putExtra("uuid", models.get(position).getmUuid());
                intent.putExtra("modelId", models.get(position).getmId());
                intent.putExtra("modelImg", models.get(position).getmImg());
                startActivity(intent);
            }
        });
        newestCourseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The access count is requested before navigation. Its response is handled by
                // courseDetailHandler, which only reports errors.
                cloudService.addCourseAccessCount(courses.get(position).getcId(), courseDetailHandler);
                Intent recommendIntent;
                // Only the string "1" counts as online. Any other value opens the offline detail
                // screen, and both screens receive the course id under "cid".
                if (courses.get(position).getIsOnline().equals("1")) {
                    recommendIntent = new Intent(getActivity(), CourseDetailActivity.class);
                } else {
                    recommendIntent = new Intent(getActivity(), OfflineCourseDetailActivity.class);
                }
                recommendIntent.putExtra("cid", courses.get(position).getcId());
                startActivity(recommendIntent);
            }
        });
    }

    public void initViews(View rootView) {
        allModelText = (TextView) rootView.findViewById(R.id.tvAllModel);
        moreRenderText = (TextView) rootView.findViewById(R.id.tvMoreRender);
        allCourseText = (TextView) rootView.findViewById(R.id.tvAllCourse);
        allRenderText = (TextView) rootView.findViewById(R.id.tvAllRender);
        allTechArticleText = (TextView) rootView.findViewById(R.id.tvAllTechArticle);
        newestModelGrid = (MyGridView) rootView.findViewById(R.id.gvNewestModels);
        newestCourseGrid = (MyGridView) rootView.findViewById(R.id.gvNewestCourses);
        // The render list is looked up by the gvRenders id.
        renderListView = (MyListView) rootView.findViewById(R.id.gvRenders);
        //初始化RecyclerView
        techArticleRecycler = (RecyclerView) rootView.findViewById(R.id.rvTechArticle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A horizontal layout, so the article cards scroll sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        techArticleRecycler.setLayoutManager(layoutManager);
        // Attaches an adapter over the still-empty articles list, so the recycler has an adapter
        // before articlesHandler runs.
        showArticles(articles);

        banner = (Banner) rootView.findViewById(R.id.banner);

        chargeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_h_charge);
        couponLayout = (RelativeLayout) rootView.findViewById(R.id.rl_h_coupon);
        msgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_h_msg);
        panoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_h_pano);
        renderLayout = (RelativeLayout) rootView.findViewById(R.id.rlRender);
        // Assigns the shared static dot that the coupon handler, the dialog and onClick all
        // toggle.
        redDot = (ImageView) rootView.findViewById(R.id.redDotS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the superclass. All setup happens in onCreateView.
        super.onCreate(savedInstanceState);
    }
}
