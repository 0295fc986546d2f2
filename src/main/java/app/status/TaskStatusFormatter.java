/*
 * Maps the server's status code strings to the label and ARGB colour int a task row shows. The two
 * methods are independent lookups over the same codes and hold no state. Any value that matches no
 * branch, including null, gets the fallback, because each test calls equals on the literal and not
 * on the argument.
 */
package app.status;

/**
 * The text and colour shown for a render task's status, as the server sends it (j_status,
 * uj_status). TaskActivity decides what a task offers by comparing this text with its labels, so
 * the processing, queuing and stopped texts must stay as they are.
 */
public class TaskStatusFormatter {

    public static String getStatusText(String status) {
        if ("SC_STATUS_JOB_PROCESSING".equals(status)) {
            return "渲染中";
        } else if ("SC_STATUS_JOB_QUEUING".equals(status)) {
            return "排队中";
        } else if ("SC_STATUS_JOB_STOP".equals(status)) {
            return "停止";
        } else if ("SC_STATUS_JOB_NOT_RENDER".equals(status)) {
            return "未渲染";
        } else if ("SC_STATUS_JOB_FINISH".equals(status)) {
            return "渲染完成";
        }
        return "未知状态";
    }

    /**
     * NOT_RENDER has a label but no colour branch, so it shares the fallback colour with unknown
     * statuses.
     */
    public static int getStatusColor(String status) {
        if ("SC_STATUS_JOB_PROCESSING".equals(status)) {
            return 0xFF1E90FF;
        } else if ("SC_STATUS_JOB_QUEUING".equals(status)) {
            return 0xFFFF6F00;
        } else if ("SC_STATUS_JOB_STOP".equals(status)) {
            return 0xFFFE2923;
        } else if ("SC_STATUS_JOB_FINISH".equals(status)) {
            return 0xFF21B04B;
        }
        return 0xFF666666;
    }
}
