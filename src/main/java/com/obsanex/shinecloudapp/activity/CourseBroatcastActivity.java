/*
 * Plays one lesson video of a course with the Aliyun VOD player on a SurfaceView, with play/pause,
 * a seek bar, elapsed and total time labels, and a lesson-selection dialog. onCreate binds the
 * views, reads the video and course ids from the intent and requests the lesson catalog. onStart
 * registers the surface callback, whose first surfaceCreated builds the player and requests a play
 * auth. The play-auth reply prepares the player, and onPrepared starts playback and a one-second
 * Timer that copies the position into the seek bar and labels. Choosing another lesson requests a
 * new play auth, and leaving reports the watch position with a finished flag.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.CbCatalogAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseBroatcastActivity extends Activity {
    SurfaceView surfaceView;
    ImageButton backButton;
    Button selectionsButton;
    TextView totalTimeView, currentTimeView;
    ImageView playButton;
    SeekBar seekBar;
    AliyunVodPlayer player;
    SurfaceHolder surfaceHolder;
    /**
     * Set when the surface is torn down, so the next surfaceCreated reattaches and resumes the
     * existing player instead of building a new one and requesting another play auth.
     */
    boolean surfaceWasDestroyed;

    /**
     * Play button state: true after the user pauses, false while playing or once the end is
     * reached. The play button reads it to choose between pausing, starting and replaying.
     */
    boolean paused;
    RelativeLayout selectionsLayout;

    String videoId, courseId;
    String playAuth;
    CloudApiClient courseService;
    /**
     * Lesson list shown by the selection dialog, replaced as a whole by coursesHandler; it stays
     * empty until the catalog reply arrives.
     */
    List<Course> courses = new ArrayList<Course>();
    Timer timer;
    TimerTask timerTask;

    /**
     * Toggled by taps on the video surface to show or hide selectionsLayout.
     */
    boolean controlsVisible = true;
    /**
     * Index of the current lesson in courses, taken from the "selectPosition" extra (default 0).
     * The selection dialog highlights it and ignores a tap on it.
     */
    int selectedPosition;

    /**
     * On code 200 this builds a low-quality ("LD") auth from the returned video id and auth
     * string, turns looping off, enables the play cache and starts async preparation. Code 10017
     * opens the not-purchased dialog, and any other code goes to UiMessages.
     */
    AsyncHttpResponseHandler playAuthHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String json = null;
            try {
                json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("code");
                if (status == 200) {
                    // The "data" value is read with getString and parsed again into its own object
                    // before its fields are read.
                    jsonObject = new JSONObject(jsonObject.getString("data"));
                    videoId = jsonObject.getString("videoid");
                    playAuth = jsonObject.getString("playAuth");
                    AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
                    aliyunPlayAuthBuilder.setVid(videoId);
                    aliyunPlayAuthBuilder.setPlayAuth(playAuth);
                    aliyunPlayAuthBuilder.setQuality("LD");
                    AliyunPlayAuth aliyunPlayAuth = aliyunPlayAuthBuilder.build();
                    player.setCirclePlay(false);
                    String cacheFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/test_save_cache";
                    //开启边播存功能，播存目录路径，生存时间(单位:s)，存储目录大小限制(单位:MB)
                    player.setPlayingCache(true,cacheFile,60*60,300L);
                    // prepareAsync returns at once; playback starts later in the
                    // OnPreparedListener that setupListeners registers.
                    player.prepareAsync(aliyunPlayAuth);
                } else if (status == 10017) {
                    showNotPurchasedDialog();
                } else {
                    UiMessages.showErrorCode(status);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        // Empty, so a failed play-auth request leaves the player unprepared and shows no message.
        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        }
    };

    /**
     * Fills courses from the catalog reply; other codes show an error, and a network failure shows
     * the slow-network toast.
     */
    AsyncHttpResponseHandler coursesHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String json = null;
            try {
                json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("code");
                if (status == 200) {
                    JSONArray array = (JSONArray) jsonObject.get("data");
                    courses = ApiJsonParser.parseCourseLessons(array);
                } else {
                    UiMessages.showErrorCode(status);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Reply to a watch-record update: it only reports a non-200 code or a network failure and
     * changes no state.
     */
    AsyncHttpResponseHandler progressHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String json = null;
            try {
                json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("code");
                if (status != 200) {
                    UiMessages.showErrorCode(status);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Formats a millisecond count as minutes and seconds by treating it as a date; for example,
     * 754000 ms gives "12:34".
     */
    public static String formatTime(long time){
        SimpleDateFormat timeFormatter = new SimpleDateFormat("mm:ss");
        return timeFormatter.format(time);
    }

    /**
     * Ties the player to the surface lifecycle: the first creation builds the player, and later
     * creations reattach to it.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if(surfaceWasDestroyed){
                player.setSurface(surfaceView.getHolder().getSurface());
                player.resume();
            }else{
                initPlayer();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Pausing here stops playback while no surface exists. The flag makes the next
            // surfaceCreated resume instead of reinitialising.
            player.pause();
            surfaceWasDestroyed = true;
        }
    }

    /**
     * The player must exist before setupListeners runs, because that method registers every
     * callback on it and also sends the first play-auth request.
     */
    private void initPlayer(){
        player = new AliyunVodPlayer(this);
        player.setDisplay(surfaceHolder);
        setupListeners();
    }

    private void setupListeners(){
        // The first auth request uses the videoId from the intent. Its reply goes to
        // playAuthHandler, which prepares this player.
        courseService.getVideoPlayAuth(videoId, courseId, playAuthHandler);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(paused){
                    paused = false;
                    playButton.setImageResource(R.drawable.broatcaststart);
                    // Both positions are truncated to whole seconds, so 59,400 ms of a 59,900 ms
                    // video counts as the end (59 >= 59) and chooses replay with the selections
                    // shown.
                    if (player.getCurrentPosition() / 1000 >= player.getDuration() / 1000) {
                        selectionsLayout.setVisibility(View.VISIBLE);
                        player.replay();
                    } else {
                        player.start();
                    }
                }else{
                    paused = true;
                    player.pause();
                    playButton.setImageResource(R.drawable.broatcaststop);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The finished flag is 1 once the whole-second position reaches the whole-second
                // duration, otherwise 0. The raw millisecond position is sent with it, and
                // onDestroy sends the same report again after finish.
                if (player.getCurrentPosition() / 1000 >= player.getDuration() / 1000) {
                    courseService.updateCourseLookRecord(1, videoId, player.getCurrentPosition(), progressHandler);
                } else {
                    courseService.updateCourseLookRecord(0, videoId, player.getCurrentPosition(), progressHandler);
                }
                finish();
            }
        });

        selectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectionDialog();
            }
        });

        // Starts playback, shows the total time and starts the progress timer. The seek bar max is
        // the duration in seconds, e.g. 125,000 ms gives 125, matching the timer's second-based
        // progress.
        player.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                player.start();
                totalTimeView.setText(formatTime(player.getDuration()));
                startProgressTimer();
                seekBar.setMax((int)(player.getDuration() / 1000));
            }
        });

        player.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {

            }
        });

        player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int code,int extra, String msg) {
                //回调错误信息
            }
        });

        player.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                //播放完成回调
            }
        });

        player.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                //视频跳转到指定位置完成回调
            }
        });

        player.setOnStoppedListner(new IAliyunVodPlayer.OnStoppedListener() {
            @Override
            public void onStopped() {
                //视频停止播放回调
            }
        });

        player.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String finalQuality) {
                //切换清晰度成功回调
            }
            @Override
            public void onChangeQualityFail(int code, String msg) {
                //切换清晰度失败回调

            }
        });

        player.setOnCircleStartListener(new IAliyunVodPlayer.OnCircleStartListener() {
            @Override
            public void onCircleStart() {
                //循环播放开始回调
            }
        });

        // The replay restarts the timer because the progress timer cancels itself when playback
        // reaches the end.
        player.setOnRePlayListener(new IAliyunVodPlayer.OnRePlayListener() {
            @Override
            public void onReplaySuccess() {
                startProgressTimer();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar2)
            {
                // Progress is in seconds and is turned back into milliseconds as
                // duration*progress/(duration/1000); with a 120,000 ms duration and progress 30,
                // that is 120000*30/120 = 30,000 ms. The seek happens only while playing;
                // otherwise the next timer tick puts the bar back.
                int progress = seekBar2.getProgress();
                //跳转到指定位置
                if (player != null && player.isPlaying())
                    player.seekTo((int)(player.getDuration() * progress / (player.getDuration() / 1000)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar2) {}

            @Override
            public void onProgressChanged(SeekBar seekBar2, int i, boolean b) {}
        });
    }

    /**
     * Cancels any earlier timer so only one ticks, then schedules a task every 1000 ms starting at
     * once. The task runs on the Timer thread, so its view updates are posted through
     * runOnUiThread.
     */
    private void startProgressTimer() {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        currentTimeView.setText("" + formatTime(player.getCurrentPosition()));
                        seekBar.setProgress((int)(player.getCurrentPosition() / 1000));

                        // At the end it shows the selections, resets the play icon and paused
                        // flag, and cancels the timer, so a replay must call startProgressTimer
                        // again.
                        if (player.getCurrentPosition() / 1000 >= player.getDuration() / 1000) {
                            selectionsLayout.setVisibility(View.VISIBLE);
                            paused = false;
                            playButton.setImageResource(R.drawable.broatcaststart);
                            timer.cancel();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask,0,1000);
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout.
     */
    private void bindViews(){
        surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
        backButton = (ImageButton)findViewById(R.id.ibCBrBack);
        selectionsButton = (Button)findViewById(R.id.btnSelections);
        totalTimeView = (TextView)findViewById(R.id.tvAllTime);
        currentTimeView = (TextView)findViewById(R.id.tvCurTime);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        playButton = (ImageView)findViewById(R.id.ivBStartorStop);
        selectionsLayout = (RelativeLayout)findViewById(R.id.rlCBSelections);
    }

    /**
     * Shows a dialog, replaces its window content with dialog_buycourse and hides the tvBeanNotE
     * text. Its button opens BuyCourseActivity with the course id and online flag 1, then closes
     * the dialog.
     */
    private void showNotPurchasedDialog() {
        final AlertDialog builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        builder.show();
        final Window window = builder.getWindow();
        window.setContentView(R.layout.dialog_buycourse);
        window.setGravity(Gravity.CENTER);

        ImageView imageView = (ImageView) window.findViewById(R.id.ivCourseDialog);
        imageView.setImageResource(R.drawable.nocourse);
        TextView textView = (TextView) window.findViewById(R.id.tvCourseDialog);
        textView.setText("该课程还没有购买");
        textView = (TextView) window.findViewById(R.id.tvBeanNotE);
        textView.setVisibility(View.GONE);
        Button button = (Button) window.findViewById(R.id.btnCourseDialog);
        button.setText("立即购买");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CourseBroatcastActivity.this, BuyCourseActivity.class);
                intent.putExtra("cid", courseId);
                intent.putExtra("online", 1);
                startActivity(intent);
                builder.cancel();
            }
        });
    }

    /**
     * Lists courses with the current lesson highlighted, in a centred dialog sized to its content.
     * Tapping the current lesson only closes the dialog. Another lesson updates the selection and
     * videoId, then requests a new play auth, whose reply prepares the same player with the new
     * video.
     */
    private void showSelectionDialog() {
        final AlertDialog builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(R.layout.cb_pop_window);
        WindowManager.LayoutParams m_layoutParams = window.getAttributes();
        m_layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(m_layoutParams);
        window.setGravity(Gravity.CENTER);

        ListView lessonListView = (ListView) window.findViewById(R.id.lvCBSelections);
        final CbCatalogAdapter selectionAdapter = new CbCatalogAdapter(this, courses);
        selectionAdapter.setSelectedIndex(selectedPosition);
        selectionAdapter.notifyDataSetChanged();
        lessonListView.setAdapter(selectionAdapter);
        lessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (selectedPosition == position) {
                    builder.cancel();
                } else {
                    selectedPosition = position;
                    selectionAdapter.setSelectedIndex(position);
                    selectionAdapter.notifyDataSetChanged();
                    videoId = courses.get(position).getVideoId();
                    courseService.getVideoPlayAuth(videoId, courseId, playAuthHandler);
                    builder.cancel();
                }
            }
        });
    }

    /**
     * Keeps the screen on during playback. It reads the "videoId", "cid" and "selectPosition"
     * extras and requests the catalog; the player itself is created later, when the surface
     * exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_broatcast);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bindViews();
        courseService = CloudApiClient.getInstance();
        courseService.setTransparentStatusBar(this);

        Intent intent = getIntent();
        videoId = intent.getStringExtra("videoId");
        courseId = intent.getStringExtra("cid");
        selectedPosition = intent.getIntExtra("selectPosition", 0);

        courseService.listCourseCatalog(courseId, coursesHandler);
    }

    /**
     * Reports the watch record with the same whole-second end check as the back button, then
     * cancels the timer and stops and releases the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player.getCurrentPosition() / 1000 >= player.getDuration() / 1000) {
            courseService.updateCourseLookRecord(1, videoId, player.getCurrentPosition(), progressHandler);
        } else {
            courseService.updateCourseLookRecord(0, videoId, player.getCurrentPosition(), progressHandler);
        }
        if (timer != null)
            timer.cancel();
        player.stop();
        player.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each tap on the video flips controlsVisible and shows or hides the selections layout to
        // match.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlsVisible) {
                    controlsVisible = false;
                    selectionsLayout.setVisibility(View.INVISIBLE);
                } else {
                    controlsVisible = true;
                    selectionsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The holder is kept for initPlayer's setDisplay call, and adding the callback here is
        // what leads to the player being built.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceCallback());
    }
}
