/*
 * Lists the user's favourites folders, each row with a cover image, a name, a work count and a
 * menu button. Tapping the button opens a drop-down popup with an edit entry and a delete entry.
 * Edit starts EditModelFileActivity for a result, and delete sends a request through
 * CloudApiClient. On success the handler from createDeleteHandler removes the folder from the list
 * and refreshes the rows; error codes and network failures go to the app's message helpers. The
 * folder named "默认收藏夹" has its menu disabled, so it cannot be edited or deleted from here.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.EditModelFileActivity;
import com.obsanex.shinecloudapp.entity.ModelFile;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.List;

import imageloader.ImageLoader;
import imagerequest.ImageOptions;
import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelFileAdapter2 extends BaseAdapter {
    Activity activity;
    List<ModelFile> modelFiles;
    LayoutInflater inflater;

    public boolean editMode;
    /**
     * Obtained once in the constructor and used for every delete request.
     */
    CloudApiClient modelService;

    /**
     * Holds the most recently shown popup; the click handlers inside it dismiss whatever this
     * field refers to when they run.
     */
    PopupWindow filterPopup;

    public ModelFileAdapter2(Activity activity, List<ModelFile> modelFiles) {
        this.activity = activity;
        this.modelFiles = modelFiles;
        inflater = LayoutInflater.from(activity);
        modelService = CloudApiClient.getInstance();
    }

    /**
     * Builds a fresh popup on every call. Both handlers capture position, so they act on the entry
     * found at that index when the entry is tapped.
     */
    private void showFilterPopup(View button, final int position) {
        View popview = LayoutInflater.from(activity).inflate(R.layout.pop_model_filter, null);

        TextView tv1 = (TextView) popview.findViewById(R.id.tvEditFiter);
        TextView tv2 = (TextView) popview.findViewById(R.id.tvDeleteFiter);

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is created here, at tap time, so it captures the folder object
                // currently at position before the request is sent.
                modelService.deleteAllFavorites(modelFiles.get(position).getFileId(), createDeleteHandler(position));
                filterPopup.dismiss();
            }
        });

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EditModelFileActivity.class);
                intent.putExtra("fileId", modelFiles.get(position).getFileId());
                intent.putExtra("category", modelFiles.get(position).getCategory());
                // Request code 2 lets the activity's result callback tell this edit screen's
                // result apart from others.
                activity.startActivityForResult(intent, 2);
                filterPopup.dismiss();
            }
        });

        // The last argument makes the popup focusable, so it receives key events while shown.
        filterPopup = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        filterPopup.showAsDropDown(button);
    }

    /**
     * Removes the entry that was at the given index when the handler was created, even if the
     * list has changed before the response arrives.
     */
    public AsyncHttpResponseHandler createDeleteHandler(final int position) {
        // Reading the object now, rather than the index later, means the removal still hits the
        // right folder if rows were added or removed in the meantime.
        final ModelFile target = modelFiles.get(position);
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Any parse, charset or runtime failure inside is logged through ExceptionLogger
                // and leaves the list unchanged.
                try {
                    String content = new String(bytes, "utf-8");
                    // The body must be JSON with an integer "code". Only 200 counts as success,
                    // and any other code is passed to UiMessages.showErrorCode.
                    int code = new JSONObject(content).getInt("code");
                    if (code == 200) {
                        modelFiles.remove(target);
                        notifyDataSetChanged();

                        Toast.makeText(activity, "删除成功", Toast.LENGTH_LONG).show();
                    } else {
                        UiMessages.showErrorCode(code);
                    }
                } catch (JSONException je) {
                    ExceptionLogger.printJsonException(je);
                } catch (UnsupportedEncodingException exception) {
                    ExceptionLogger.printEncodingException(exception);
                } catch (Exception e) {
                    ExceptionLogger.printException(e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Every call to onFailure shows the same slow-network toast, and nothing is
                // removed.
                UiMessages.showSlowNetworkToast();
            }
        };
    }

    @Override
    public int getCount() {
        return modelFiles.size();
    }

    @Override
    public Object getItem(int i) {
        return modelFiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup viewGroup) {
        CollectionHolder items;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.adapter_collection, null);
            items = new CollectionHolder();
            items.numView = (TextView) itemView.findViewById(R.id.tvCollectionNum);
            items.nameView = (TextView) itemView.findViewById(R.id.tvCFile);
            items.coverView = (ImageView) itemView.findViewById(R.id.ivCFile);
            items.selectIcon = (ImageView) itemView.findViewById(R.id.ivCollectSelect);
            items.selectLayout = (RelativeLayout) itemView.findViewById(R.id.rlCollectSelect);
            itemView.setTag(items);
        } else {
            items = (CollectionHolder) itemView.getTag();
        }
        items.nameView.setText(modelFiles.get(position).getFileName());
        items.numView.setText(modelFiles.get(position).getModelNum() + "-作品");
        // The cover is loaded from the folder's background image path, cropped and rounded, with a
        // placeholder drawable until the image arrives.
        ImageLoader.with(activity).load(modelFiles.get(position).getBgImgPath()).apply(new ImageOptions().transform(new CenterCropTransform(), new RoundedCornersTransform(14)).placeholder(R.drawable.mycollect)).into(items.coverView);

        // The name match is exact. For that folder the menu area is disabled and its icon made
        // invisible, which keeps the row layout unchanged. Both branches set both properties
        // because rows are recycled.
        if (modelFiles.get(position).getFileName().equals("默认收藏夹")) {
            items.selectLayout.setEnabled(false);
            items.selectIcon.setVisibility(View.INVISIBLE);
        } else {
            items.selectLayout.setEnabled(true);
            items.selectIcon.setVisibility(View.VISIBLE);
        }

        final CollectionHolder selectHolder = items;

        // The listener is replaced on every bind, so a recycled row always opens the menu for its
        // current position, anchored below its icon.
        items.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopup(selectHolder.selectIcon, position);
            }
        });
        return itemView;
    }

    class CollectionHolder {
        TextView numView;
        RelativeLayout selectLayout;
        ImageView selectIcon;
        ImageView coverView;
        TextView nameView;
    }
}
