/*
 * Robolectric tests that drive the doctor app's publishing and media screens: composing a
 * viewpoint or a case with images and a video, choosing videos and covers, paging images, saving a
 * photo and playing a video. Each test creates JPEG and MP4 files in app storage and registers
 * them in the in-memory Media provider that the device() step installs under the MediaStore
 * authority, so the app's pickers find them. A screen's picker is driven by taking the intent the
 * screen started, running that activity, and handing its result back with receiveResult. Server
 * outages are simulated with serverDown() and serverUp() around uploads. The resulting post is
 * then read back from page one of the community list through latest().
 */
package com.nordarel.quicklyask_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordarel.quicklyask_doctor.bean.FileUploadData;
import com.nordarel.quicklyask_doctor.view.HorizontialListView;
import com.nordarel.quicklyask_doctor.view.VideoView;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.BackendStandIn;

/** Jobs 19-24: publishing a viewpoint or a case with images and a video, and the media screens. */
public class PublishJobsTest extends AppTestBase {

    /**
     * Value stored as DATE_ADDED for each created image; it is pre-incremented, so the first image
     * gets 1 and each later image in the same test is newer than the one before.
     */
    private long added;
    /**
     * Provider registered fresh before each test and closed after it, so no images or videos carry
     * over between tests.
     */
    private Media media;

    @Before
    public void device() {
        // Storage is reported as mounted so that code checking the external storage state goes on
        // to read files and the MediaStore.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @After
    public void closeMedia() {
        // Closes the provider's in-memory database, which discards every row the test inserted.
        media.shutdown();
    }

    /** Job 19: title, text, two images, a video with its cover; the post is in the stand-in and the community list. */
    @Test
    public void publishViewpoint() {
        // Publishing requires a logged-in user, so login() comes first.
        login();
        image("a.jpg");
        image("b.jpg");
        video("clip.mp4", 8000);
        // The images and the video are registered before the screen starts, so the pickers it
        // opens can list them.
        EasyTalkActivity talk = start(EasyTalkActivity.class);
        type(talk, R.id.et_easy_title, "双眼皮修复要点");
        type(talk, R.id.et_easy_talk, "修复要等半年以上。");
        GridView grid = talk.findViewById(R.id.noScrollgridview3);
        // Child 1 of the grid is the image slot once the first child is in place; tapping it opens
        // the image picker.
        grid.getChildAt(1).findViewById(R.id.rl_upload_image).performClick();
        pickImages(talk, 0, 1);
        // The test treats status "2" as uploaded; it waits until both picked images are in
        // mResults and the second one has finished.
        waitUntil(() -> talk.mResults.size() == 2 && "2".equals(talk.mResults.get(1).getStatus()));
        FileUploadData a = talk.mResults.get(0);
        // The first image's server URL is recorded so that a later pick can be checked for not
        // uploading the image again.
        String url = a.getUrlPath();
        grid.getChildAt(3).findViewById(R.id.rl_upload_image).performClick();
        pickImages(talk, 0, 0);   // the same two images again: nothing is uploaded again
        settle();
        // An unchanged URL shows the existing upload was kept rather than replaced.
        assertEquals(url, a.getUrlPath());
        focus(talk);
        grid.getChildAt(1).findViewById(R.id.item_grida_image).performClick();
        Intent show = nextStarted(talk);
        assertEquals(HosImagShowActivity.class.getName(), show.getComponent().getClassName());
        // The "pos" extra carries the tapped grid position, 1 here, so the viewer opens on that
        // image.
        assertEquals(1, show.getIntExtra("pos", 0));
        // the video and its cover fail to upload; the video is sent again, the post waits for the cover
        serverDown();
        grid.getChildAt(2).findViewById(R.id.rl_upload_video).performClick();
        pickVideo(talk, 0);
        TextView cover = talk.findViewById(R.id.tv_cover_title);
        // With the server down, both uploads fail: the cover title shows the retry text and the
        // video's entry reaches status "3".
        waitUntil(() -> "上传失败，点击重试".contentEquals(cover.getText()) && "3".equals(talk.mResults.get(0).getStatus()));
        serverUp();
        // Grid child 0 now holds the video; tapping it retries the video upload, which succeeds
        // once the server is back.
        grid.getChildAt(0).findViewById(R.id.piv_note_video).performClick();
        waitUntil(() -> "2".equals(talk.mResults.get(0).getStatus()));
        click(talk, R.id.btn_top_right);
        // Publishing is refused while the cover upload is still failed, and a dialog asks for a
        // retry.
        assertEquals("上传视频封面失败，请重试",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_content_tv)).getText().toString());
        // Tapping the cover frame retries the cover upload; the title turns back to the edit text
        // once it succeeds.
        click(talk, R.id.fl_editor_cover);
        waitUntil(() -> "编辑视频封面".contentEquals(cover.getText()));
        click(talk, R.id.btn_top_right);
        waitUntil(talk::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The screen that opens after publishing receives the new post's id as "tiezi_id".
        String id = nextStarted(talk).getStringExtra("tiezi_id");
        JsonObject first = latest();
        assertEquals(id, first.get("_id").getAsString());
        assertEquals("双眼皮修复要点", first.get("title").getAsString());
        assertEquals(2, first.getAsJsonArray("pic").size());
        JsonObject v = first.getAsJsonObject("video");
        // The 8000 ms clip is reported in whole seconds, as "8".
        assertEquals("8", v.get("video_time").getAsString());
        assertTrue(v.get("url").getAsString().startsWith("https://doctor-video.example/video/"));
        // The uploaded video is the file written by video(): 24 header bytes plus 2048 zero bytes,
        // 2072 bytes in all.
        assertTrue(get(v.get("cover").getAsString()).length() > 0 && get(v.get("url").getAsString()).length() == 2072);
    }

    /** Job 20: a case with its project from ProjectSelectDialog, an image, a video whose cover is chosen in SetCoverActivity. */
    @Test
    public void publishCase() {
        login();
        // index_top is static and outlives a single test, so it is reset before the screen starts.
        FaAnLiActivity.index_top = 0;
        image("a.jpg");
        video("clip.mp4", 8000);
        FaAnLiActivity fa = start(FaAnLiActivity.class);
        type(fa, R.id.et_anli_title, "隆鼻案例：术后半年");
        type(fa, R.id.et_anli_des, "自体软骨隆鼻，恢复良好。");
        // Project index 1 with sub-project 0 yields the label asserted next.
        chooseProject(fa, 1, 0);
        assertEquals("鼻部整形:隆鼻", ((TextView) fa.findViewById(R.id.tv_select_xiangmu)).getText().toString());
        GridView grid = fa.findViewById(R.id.noScrollgridview3);
        grid.getChildAt(1).findViewById(R.id.rl_upload_image).performClick();
        pickImages(fa, 0);
        waitUntil(() -> "2".equals(fa.mResults.get(0).getStatus()));
        grid.getChildAt(1).findViewById(R.id.rl_upload_video).performClick();
        pickVideo(fa, 0);
        TextView cover = fa.findViewById(R.id.tv_cover_title);
        waitUntil(() -> "编辑视频封面".contentEquals(cover.getText()) && "2".equals(fa.mResults.get(0).getStatus()));
        // The cover URL after the first upload, used to detect whether a later cover choice
        // changes it.
        String firstCover = ReflectionHelpers.getField(fa, "videoCoverUrl");
        click(fa, R.id.fl_editor_cover);
        Intent left = nextStarted(fa);
        SetCoverActivity back = start(SetCoverActivity.class, left);
        waitUntil(() -> ((RecyclerView) back.findViewById(R.id.rv_set_cover)).getChildCount() > 0);
        // Back is pressed without confirming; whatever result code and intent SetCoverActivity
        // holds are still delivered, and the cover must stay the same.
        back.onBackPressed();   // the system's back: no result
        shadowOf(fa).receiveResult(left, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals(firstCover, ReflectionHelpers.getField(fa, "videoCoverUrl"));
        click(fa, R.id.fl_editor_cover);
        Intent request = nextStarted(fa);
        SetCoverActivity set = start(SetCoverActivity.class, request);
        RecyclerView frames = set.findViewById(R.id.rv_set_cover);
        waitUntil(() -> frames.getChildCount() > 3);
        // Child 3 is the fourth extracted frame; confirming it returns that frame to the case
        // screen.
        frames.getChildAt(3).performClick();
        click(set, R.id.tv_cover_determine);
        shadowOf(fa).receiveResult(request, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // A new cover URL appears only after the chosen frame has been uploaded.
        waitUntil(() -> !firstCover.equals(ReflectionHelpers.getField(fa, "videoCoverUrl")));
        click(fa, R.id.btn_top_right);
        waitUntil(fa::isFinishing);
        Intent detail = nextStarted(fa);
        assertEquals(TieZiDetailActivity.class.getName(), detail.getComponent().getClassName());
        JsonObject first = latest();
        assertEquals(detail.getStringExtra("tiezi_id"), first.get("_id").getAsString());
        // The category ids are read from the chosen project and sub-project; the test compares
        // them as the backend stores them.
        assertEquals("1090,110,1101", first.get("cateid").getAsString());
        assertEquals(1, first.getAsJsonArray("pic").size());
        assertEquals(ReflectionHelpers.getField(fa, "videoCoverUrl"), first.getAsJsonObject("video").get("cover").getAsString());
    }

    /** Job 21: the older case form: sex, age, cost, project, text and photos from the gallery and the camera, in one multipart post. */
    @Test
    public void publishCaseOlderForm() throws IOException {
        login();
        AnLiActivity.index_top = 0;
        // The project added at index 1 has no sub-projects, so the sub-project picker is empty
        // when it is chosen.
        BackendStandIn.addEmptyProject(1, "105", "面部轮廓");   // a project with no sub-projects yet
        image("p.jpg");
        AnLiActivity anli = start(AnLiActivity.class);
        // Selects the female option before age, cost and text are typed.
        click(anli, R.id.rl_nv);
        type(anli, R.id.et_age, "28");
        type(anli, R.id.et_anli_cost, "12000");
        type(anli, R.id.et_anli_des, "光子嫩肤三次，肤色均匀。");
        TextView project = anli.findViewById(R.id.tv_select_xiangmu);
        // The label's text before any choice, used to prove that choosing an empty project leaves
        // it alone.
        String none = project.getText().toString();
        chooseProject(anli, 1, 0);   // the project with no sub-projects: nothing to choose
        assertEquals(none, project.getText().toString());
        // Project 3 with sub-project 1; the earlier addition at index 1 is part of the list these
        // indexes count in.
        chooseProject(anli, 3, 1);
        assertEquals("皮肤美容:光子嫩肤", project.getText().toString());
        click(anli, R.id.ll_anli_upload_photo);
        PopupWindow photo = ReflectionHelpers.getField(anli, "photoPopupWindow");
        photo.getContentView().findViewById(R.id.btn_photo_gallery).performClick();
        Intent pick = nextStarted(anli);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(anli).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        HorizontialListView hlv = anli.findViewById(R.id.hlv_input_dialog);
        // The photo strip appears only once at least one photo has been chosen.
        assertEquals(View.VISIBLE, hlv.getVisibility());
        hlv.performItemClick(null, 1, 1);   // "add": a camera that also returns an intent
        photo.getContentView().findViewById(R.id.btn_photo_take).performClick();
        shadowOf(anli).receiveResult(shoot(anli), Activity.RESULT_OK, new Intent());
        // The camera result with an empty intent still adds a second photo, placed before the
        // "add" item.
        assertEquals(3, hlv.getAdapter().getCount());   // two photos and "add"
        // the post fails while the server can't be reached; without the camera's photo it is sent again
        serverDown();
        click(anli, R.id.btn_top_right);
        // With the server down, the multipart post fails and the screen stays open with the
        // failure toast.
        waitUntil(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        hlv.performItemClick(null, 1, 1);
        serverUp();
        click(anli, R.id.btn_top_right);
        waitUntil(anli::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        JsonObject first = latest();
        assertEquals("case", first.get("kind").getAsString());
        assertEquals("光子嫩肤三次，肤色均匀。", first.get("content").getAsString());
        assertEquals("1090,120,1202", first.get("cateid").getAsString());
        // Only one photo reaches the post after the retry.
        assertEquals(1, first.getAsJsonArray("pic").size());
    }

    /** Job 22: the device's videos within the limits SelectVideoActivity checks, a preview; SetCoverActivity's cancel. */
    @Test
    public void pickVideoAndCover() {
        String clip = video("clip.mp4", 8000);
        // Six minutes, 360000 ms, is above the five-minute limit the refusal text names.
        video("long.mp4", 6 * 60 * 1000);
        // An empty "selectNum" means no video is preselected.
        SelectVideoActivity select = start(SelectVideoActivity.class, new Intent(app, SelectVideoActivity.class).putExtra("selectNum", ""));
        RecyclerView list = select.findViewById(R.id.recy_select_video);
        waitUntil(() -> list.getChildCount() == 2);
        // 360000 ms is formatted as minutes and seconds, "06:00".
        assertEquals("06:00", ((TextView) list.getChildAt(1).findViewById(R.id.tv_shijian)).getText().toString());
        list.getChildAt(1).performClick();
        click(select, R.id.selector_button_confirm);
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_content_tv);
        assertEquals("您选择的视频超过5分钟，或视频过大，请尝试换一个视频", refusal.getText().toString());
        // The refusal dialog keeps the screen open, so another video can be chosen.
        assertFalse(select.isFinishing());
        list.getChildAt(0).performClick();
        click(select, R.id.tv_video_yulan);
        // The preview screen is opened with the chosen file's path under the same "selectNum" key.
        assertEquals(clip, nextStarted(select).getStringExtra("selectNum"));
        click(select, R.id.selector_button_confirm);
        assertEquals(clip, shadowOf(select).getResultIntent().getStringExtra("selectNum"));
        // The duration comes back as a string of milliseconds, the value video() registered.
        assertEquals("8000", shadowOf(select).getResultIntent().getStringExtra("duration"));
        // opened with the video chosen before, far down the list: confirm keeps it
        for (int i = 0; i < 15; i++) {
            video("more" + i + ".mp4", 8000);
        }
        String chosen = video("chosen.mp4", 9000);
        SelectVideoActivity again = start(SelectVideoActivity.class, new Intent(app, SelectVideoActivity.class).putExtra("selectNum", chosen));
        RecyclerView all = again.findViewById(R.id.recy_select_video);
        waitUntil(() -> all.getChildCount() > 0);
        click(again, R.id.selector_button_confirm);
        // Confirming without tapping returns the preselected chosen.mp4, shown by its 9000 ms
        // duration.
        assertEquals("9000", shadowOf(again).getResultIntent().getStringExtra("duration"));
        // opened with a video no longer on the device: nothing is chosen
        SelectVideoActivity gone = start(SelectVideoActivity.class, new Intent(app, SelectVideoActivity.class).putExtra("selectNum", "/sdcard/deleted.mp4"));
        RecyclerView left = gone.findViewById(R.id.recy_select_video);
        waitUntil(() -> left.getChildCount() > 0);
        click(gone, R.id.selector_button_confirm);
        // A preselected path with no MediaStore row leaves nothing chosen, so confirming asks for
        // a video.
        assertEquals("请选择您要上传的视频", ShadowToast.getTextOfLatestToast());
        // SetCoverActivity offers ten frames; cancel after choosing one keeps the previous cover
        SetCoverActivity set = start(SetCoverActivity.class,
                new Intent(app, SetCoverActivity.class).putExtra("selectNum", clip).putExtra("imgCoverPath", "/sdcard/previous.jpg"));
        RecyclerView frames = set.findViewById(R.id.rv_set_cover);
        // The adapter holds ten frames, and at least three rows are laid out before the taps that
        // follow.
        waitUntil(() -> frames.getAdapter() != null && frames.getAdapter().getItemCount() == 10 && frames.getChildCount() > 2);
        ArrayList<String> shown = ReflectionHelpers.getField(set, "imgPaths");
        for (int i = 0; i < 10; i++) {
            assertTrue(shown.get(i).contains("/sample_" + i));   // in the order the frames were taken
        }
        frames.getChildAt(1).performClick();
        frames.getChildAt(2).performClick();
        ViewPager pages = set.findViewById(R.id.vp_set_cover);
        // The pager follows the last tapped frame, index 2.
        assertEquals(2, pages.getCurrentItem());
        // The ViewPager keeps one page on each side of the current one by default: with index 2
        // current, pages 1, 2 and 3 are kept.
        assertEquals(3, pages.getChildCount());   // frames 1-3: frame 0's page is gone
        click(set, R.id.iv_cover_back);
        // The cancel button returns the path passed in, not the frame that was tapped.
        assertEquals("/sdcard/previous.jpg", shadowOf(set).getResultIntent().getStringExtra("imgPath"));
    }

    /** Job 23: the chosen images paged in HosImagShowActivity; one photo, local or remote, in PhotoActivity, saved. */
    @Test
    public void showImagesAndPhoto() throws IOException {
        ArrayList<String> imgs = new ArrayList<>(Arrays.asList(image("a.jpg"), image("b.jpg"), image("c.jpg")));
        HosImagShowActivity show = start(HosImagShowActivity.class,
                new Intent(app, HosImagShowActivity.class).putExtra("imgs", imgs).putExtra("pos", 1));
        TextView number = show.findViewById(R.id.photo_page_number_tv);
        // The counter is one-based: "pos" 1 out of three images reads "2/3".
        assertEquals("2/3", number.getText().toString());
        ViewPager pager = show.findViewById(R.id.viewpager_casefinal);
        pager.setCurrentItem(2);
        // With index 2 current, the last of three, only pages 1 and 2 stay within the default
        // offscreen limit of one.
        assertEquals(2, pager.getChildCount());   // images 1 and 2: the first one's page is gone
        assertEquals("3/3", number.getText().toString());
        click(show, R.id.photo_final_back);
        assertTrue(show.isFinishing());
        PhotoActivity local = start(PhotoActivity.class,
                new Intent(app, PhotoActivity.class).putExtra("local", true).putExtra("url", imgs.get(0)));
        assertTrue(((ImageView) local.findViewById(R.id.iv_photo)).getDrawable() != null);
        PhotoActivity remote = start(PhotoActivity.class,
                new Intent(app, PhotoActivity.class).putExtra("url", "https://img.example/static/forum/2001.png"));
        ImageView iv = remote.findViewById(R.id.iv_photo);
        // The progress bar hides once the remote image has loaded.
        waitUntil(() -> remote.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertTrue(iv.getDrawable() != null);
        assertEquals(View.GONE, remote.findViewById(R.id.btn_save).getVisibility());
        iv.performClick();
        // The save button shows only after the image is tapped.
        assertEquals(View.VISIBLE, remote.findViewById(R.id.btn_save).getVisibility());
        click(remote, R.id.btn_save);
        // The success toast ends with the saved file's name, which is left once the prefix is
        // removed.
        String saved = ShadowToast.getTextOfLatestToast().replace("保存文件成功到", "");
        File folder = new File(Environment.getExternalStorageDirectory(), "NordaRelDoctorImage");
        assertTrue(new File(folder, saved).length() > 0);
        // A plain file now sits where the folder should be, so the folder cannot be created and
        // the next save has to fail.
        assertTrue(new File(folder, saved).delete() && folder.delete() && folder.createNewFile());   // the file can't be made
        click(remote, R.id.btn_save);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    /** Job 24: a local video: play, pause, seek, replay, full screen; a remote one: the mobile-data warning. */
    @Test
    public void playVideo() {
        String clip = video("clip.mp4", 8000);
        // playback fails before the video is ready, the player is closed: no loading left, no sensor kept
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is present so the player has a sensor to register a listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<VideoPlayerActivity> failed = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("selectNum", clip)).setup();
        // What code 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; it arrives before onPrepared has run.
        shadowOf((VideoView) failed.get().findViewById(R.id.vv_viodeo_player)).getOnErrorListener().onError(null, 1, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The sensor listener registered at start stays in place after the error.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        failed.pause().stop().destroy();
        // Destroying the activity removes its sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // a stream whose size is not known yet when it is ready
        VideoPlayerActivity unknown = start(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class).putExtra("selectNum", clip));
        // A width and height of 0 x 0 simulate a stream whose size is not yet known; the end time
        // must still show.
        prepared(unknown.findViewById(R.id.vv_viodeo_player), clip, 8000, 0, 0);
        assertEquals("00:08", ((TextView) unknown.findViewById(R.id.tv_end_time)).getText().toString());
        VideoPlayerActivity player = start(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class).putExtra("selectNum", clip));
        // The watermark is shown for a local file.
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_video_watermark).getVisibility());
        VideoView vv = player.findViewById(R.id.vv_viodeo_player);
        MediaPlayer mp = prepared(vv, clip, 8000, 640, 360);
        assertEquals("00:08", ((TextView) player.findViewById(R.id.tv_end_time)).getText().toString());
        assertTrue(vv.isPlaying());
        click(player, R.id.video_pause_click);
        assertFalse(vv.isPlaying());
        click(player, R.id.video_pause_click);
        assertTrue(vv.isPlaying());
        SeekBar seek = player.findViewById(R.id.seekbar_video);
        // A user-driven change to 5000 ms; the 200 ms idle lets posted updates run so the start
        // time reads "00:05".
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 5000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00:05", ((TextView) player.findViewById(R.id.tv_start_time)).getText().toString());
        // The completion callback shows the replay layer; tapping replay hides it and restarts
        // playback.
        shadowOf(vv).getOnCompletionListener().onCompletion(mp);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_again_play).getVisibility());
        click(player, R.id.iv_again_play);
        assertEquals(View.GONE, player.findViewById(R.id.ll_again_play).getVisibility());
        assertTrue(vv.isPlaying());
        click(player, R.id.video_max);
        // The full-screen button requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // a remote video: on mobile data it pauses and asks before going on
        String url = "https://doctor-video.example/video/clip.mp4";
        VideoPlayerActivity remote = start(VideoPlayerActivity.class, new Intent(app, VideoPlayerActivity.class).putExtra("selectNum", url));
        // The watermark is hidden for a remote URL.
        assertEquals(View.GONE, remote.findViewById(R.id.iv_video_watermark).getVisibility());
        VideoView rv = remote.findViewById(R.id.vv_viodeo_player);
        prepared(rv, url, 8000, 640, 360);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which shows the interrupted-signal strip once
        // the broadcast has been handled.
        shadowOf(cm).setActiveNetworkInfo(null);   // the network goes away: the "no network" strip
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, remote.findViewById(R.id.ll_interrupt_signal).getVisibility());
        // A connected mobile network; on the broadcast the player pauses and shows the non-wifi
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rv.isPlaying());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("非wifi提示", ((TextView) warning.findViewById(R.id.dialog_exit_title_tv)).getText().toString());
        // Confirming the dialog resumes playback and dismisses it.
        warning.findViewById(R.id.confirm_btn1_edit).performClick();
        assertTrue(rv.isPlaying() && !warning.isShowing());
    }

    /** Job 19's refusals: an empty or short title, or an empty text, posts nothing. */
    @Test
    public void emptyTitleOrTextIsRefused() {
        login();
        EasyTalkActivity talk = start(EasyTalkActivity.class);
        // Each tap checks one rule and stops at the first that fails: an empty title, then a title
        // under five characters, then empty text.
        click(talk, R.id.btn_top_right);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // Four characters, one below the minimum.
        type(talk, R.id.et_easy_title, "术后饮食");
        click(talk, R.id.btn_top_right);
        assertEquals("请输入最少5个字的标题", ShadowToast.getTextOfLatestToast());
        // Six characters, which passes the title check and moves on to the text check.
        type(talk, R.id.et_easy_title, "术后饮食注意");
        click(talk, R.id.btn_top_right);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(talk.isFinishing());
        // The list's newest post still has id 52, so none of the refused attempts created a post.
        assertEquals("52", latest().get("_id").getAsString());
    }

    /** Job 20's failures: an image upload, a video with its cover and the post fail while the server can't be reached; all are retried. */
    @Test
    public void failedUploadAndPostAreRetried() throws IOException {
        login();
        FaAnLiActivity.index_top = 0;
        image("a.jpg");
        video("clip.mp4", 8000);
        FaAnLiActivity fa = start(FaAnLiActivity.class);
        type(fa, R.id.et_anli_title, "去眼袋案例分享");
        type(fa, R.id.et_anli_des, "内切去眼袋，一周拆线。");
        // Project 0 with sub-project 2.
        chooseProject(fa, 0, 2);
        serverDown();
        GridView grid = fa.findViewById(R.id.noScrollgridview3);
        grid.getChildAt(1).findViewById(R.id.rl_upload_image).performClick();
        pickImages(fa, 0);
        // With the server down, the only image's upload ends at status "3".
        waitUntil(() -> "3".equals(fa.mResults.get(0).getStatus()));
        serverUp();
        // The focused view is set before the image tap, matching what a device's window would
        // report.
        focus(fa);
        // Tapping the failed image retries its upload, which succeeds now that the server is back.
        grid.getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        waitUntil(() -> "2".equals(fa.mResults.get(0).getStatus()));
        String url = fa.mResults.get(0).getUrlPath();
        grid.getChildAt(2).findViewById(R.id.rl_upload_image).performClick();
        // The picker's item 0 is clicked twice; the URL check that follows shows no second upload
        // replaced the first.
        pickImages(fa, 0, 0);   // the same image again: it is not uploaded again
        settle();
        assertEquals(url, fa.mResults.get(0).getUrlPath());
        // a video whose cover fails to upload: the post waits for the cover, the button comes back
        serverDown();
        grid.getChildAt(1).findViewById(R.id.rl_upload_video).performClick();
        pickVideo(fa, 0);
        TextView cover = fa.findViewById(R.id.tv_cover_title);
        waitUntil(() -> "上传失败，点击重试".contentEquals(cover.getText()) && "3".equals(fa.mResults.get(0).getStatus()));
        serverUp();
        grid.getChildAt(0).findViewById(R.id.piv_note_video).performClick();
        waitUntil(() -> "2".equals(fa.mResults.get(0).getStatus()));
        click(fa, R.id.btn_top_right);
        // The refused publish attempt leaves the button clickable, so the user can publish again
        // later.
        assertTrue(fa.findViewById(R.id.btn_top_right).isClickable());
        click(fa, R.id.fl_editor_cover);
        waitUntil(() -> "编辑视频封面".contentEquals(cover.getText()));
        serverDown();
        // With the server down, the post itself fails; the button becomes clickable again and the
        // screen stays open.
        click(fa, R.id.btn_top_right);
        Button submit = fa.findViewById(R.id.btn_top_right);
        waitUntil(submit::isClickable);
        assertFalse(fa.isFinishing());
        serverUp();
        click(fa, R.id.btn_top_right);
        waitUntil(fa::isFinishing);
        // The id handed to the next screen matches the newest post, so the retried post was stored
        // once and comes first.
        assertEquals(nextStarted(fa).getStringExtra("tiezi_id"), latest().get("_id").getAsString());
    }

    /** Opens the project dialog and confirms a project and a sub-project, changing the project as a user scrolls it. */
    private static void chooseProject(Activity screen, int top, int sub) {
        // Pending work is run first so the project list has loaded before the dialog opens.
        settle();
        click(screen, R.id.rl_xiangmu);
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker tops = d.findViewById(R.id.np_project_top);
        NumberPicker subs = d.findViewById(R.id.np_project_sub);
        // Project 0's label confirms the dialog holds the full project list.
        assertEquals("眼部整形", tops.getDisplayedValues()[0]);
        tops.setValue(top);
        // NumberPicker.setValue does not call the value-change listener, so the listener is called
        // by hand with an old value of 0, as a scroll would.
        shadowOf(tops).getOnValueChangeListener().onValueChange(tops, 0, top);
        subs.setValue(sub);
        shadowOf(subs).getOnValueChangeListener().onValueChange(subs, 0, sub);
        d.findViewById(R.id.btn_project_ok).performClick();
    }

    /** Robolectric's getCurrentFocus() answers only what is set: set the view the window has focused. */
    private static void focus(Activity screen) {
        // The decor view's focused child is whichever view the window has focused, and it becomes
        // the shadow's current focus.
        shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView().findFocus());
    }

    /** The newest post of the community list, as the stand-in serves it. */
    private static JsonObject latest() {
        // Page one of the list with uid 0; the newest post is element 0 of its "data" array.
        String page = get("https://doctorapp.example/forum261/post/page/1/ver/261/uid/0");
        return JsonParser.parseString(page).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** The player's video is ready, as the device's decoder reports it (its size, or 0 x 0 while unknown). */
    private static MediaPlayer prepared(VideoView vv, String path, int ms, int width, int height) {
        // The duration in ms and a preparation delay of 0 are registered for the path, which
        // ShadowMediaPlayer needs before prepare() will accept it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            // prepare() runs on a separate MediaPlayer, not one the VideoView created, so the test
            // controls what the listener receives.
            mp.prepare();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The shadow's size fields are set by reflection, and the app reads them back through
        // getVideoWidth() and getVideoHeight().
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(mp), "videoHeight", height);
        // The listener the VideoView holds is called directly, then the main looper runs whatever
        // the handler posted.
        shadowOf(vv).getOnPreparedListener().onPrepared(mp);
        shadowOf(Looper.getMainLooper()).idle();
        return mp;
    }

    /** Picks images (by their place in the picker) from the picker the screen opened, and returns them to it. */
    private static void pickImages(Activity screen, int... which) {
        Intent request = nextStarted(screen);
        ImagesSelectorActivity selector = start(ImagesSelectorActivity.class, request);
        // The picker's layout is reached by position: the root's child 1 is the image grid, and
        // child 2 of the root's child 0 is the confirm button.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        for (int i : which) {
            // Each index is used as view, position and id, and repeated indexes click the same
            // item again.
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // The picker's result code and intent are delivered to the requesting screen, then its
        // main-thread work runs.
        shadowOf(screen).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a video (by its place in the list) in the SelectVideoActivity the screen opened, and returns it to it. */
    private static void pickVideo(Activity screen, int which) {
        Intent request = nextStarted(screen);
        SelectVideoActivity select = start(SelectVideoActivity.class, request);
        RecyclerView list = select.findViewById(R.id.recy_select_video);
        // The list fills in asynchronously, so the wait lasts until the requested row exists.
        waitUntil(() -> list.getChildCount() > which);
        list.getChildAt(which).performClick();
        click(select, R.id.selector_button_confirm);
        shadowOf(screen).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG photo (noise, large enough for the image picker's minimum size) in the device's storage and MediaStore. */
    private String image(String name) {
        // Noise seeded from the name's hash gives each name the same image every time and
        // different names different images, so no two files look alike.
        BufferedImage b = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(name.hashCode());
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                b.setRGB(x, y, r.nextInt(0xffffff));
            }
        }
        // Files go into the app's external pictures folder, then a MediaStore row points at them.
        File f = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try {
            ImageIO.write(b, "jpg", f);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.SIZE, f.length());
        // DATE_ADDED rises with each image, so images created later sort as newer.
        v.put(MediaStore.Images.Media.DATE_ADDED, ++added);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    /** A small MP4 file in the device's storage and MediaStore; its duration and frames are what the device's decoder reports. */
    private String video(String name, int ms) {
        File f = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name);
        // A 24-byte header written at the start of the file.
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(ftyp);
            // 2048 zero bytes follow the header, for a total of 2072 bytes.
            out.write(new byte[2048]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.TITLE, name);
        v.put(MediaStore.Video.Media.DATA, f.getPath());
        v.put(MediaStore.Video.Media.SIZE, f.length());
        // The duration stored in the MediaStore row, which SelectVideoActivity can read and hand
        // back as "duration".
        v.put(MediaStore.Video.Media.DURATION, ms);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // The same duration is registered for MediaMetadataRetriever, so code that reads the
        // file's metadata gets ms too.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // Frame 0 is at 1 microsecond; frames 1 to 10 follow at tenths of the duration, in
        // microseconds: for 8000 ms, 800000, 1600000 and so on up to 8000000.
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, frame(0));
        for (int i = 1; i <= 10; i++) {
            ShadowMediaMetadataRetriever.addFrame(f.getPath(), i * (ms / 10) * 1000L, frame(i));
        }
        return f.getPath();
    }

    private static Bitmap frame(int i) {
        Bitmap b = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        // Each index gets its own opaque grey, for example 10 × 0x151515 = 0xd2d2d2, which stays
        // below 0xff per channel, so channels never carry.
        b.eraseColor(0xff000000 | (i * 0x151515));
        return b;
    }

    /** The device's MediaStore as the app reads it: images, videos and video thumbnails in SQLite. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts only until shutdown().
            db = SQLiteDatabase.create(null);
            // a null projection's columns come in the provider's own order: _data is not the second here
            db.execSQL("create table images (_id integer primary key, _size integer, _data text, date_added integer)");
            db.execSQL("create table video (_id integer primary key, title text, _data text, _size integer, duration integer)");
            db.execSQL("create table thumbnails (_id integer primary key, _data text, video_id integer)");
            return true;
        }

        // content://media/external/images/media[/id], .../video/media, .../video/thumbnails
        private static String table(Uri uri) {
            return "images".equals(uri.getPathSegments().get(1)) ? "images"
                    : "thumbnails".equals(uri.getPathSegments().get(2)) ? "thumbnails" : "video";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // More than three path segments means a row id was appended, as in
            // external/images/media/1; the selection then becomes that id and replaces any the
            // caller gave.
            if (uri.getPathSegments().size() > 3) {
                selection = "_id = " + ContentUris.parseId(uri);
            }
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the table URI, as a real MediaStore insert returns it.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public void shutdown() {
            db.close();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
