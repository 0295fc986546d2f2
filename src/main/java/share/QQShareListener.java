/*
 * Turns each of the three share outcomes into a toast: fixed texts for success and cancel, and the
 * error's own message for a failure.
 */
package share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import app.util.UiMessages;

/**
 * Shows how a QQ share ended. The screens pass a new one to Tencent.shareToQQ and again to
 * Tencent.onActivityResultData when the QQ share screen returns.
 */
public class QQShareListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        // The response is not inspected, so any completion counts as a success.
        UiMessages.showToast("分享成功");
    }

    @Override
    public void onError(UiError error) {
        UiMessages.showToast(error.errorMessage);
    }

    @Override
    public void onCancel() {
        UiMessages.showToast("分享取消");
    }
}
