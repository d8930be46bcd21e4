/*
 * Robolectric checks of video playback and face merging against the app server. Before each test
 * one video is chosen through MMKV and registered with ShadowMediaPlayer. The first test needs
 * playback to resume at a saved position for the same video id and not for another. The second
 * test, as a VIP, adds one album and one camera photo, merges, waits on the merge screen, then
 * saves the result and compares it with the served video. The third test shows that a non-VIP is
 * sent to VipActivity and that an unknown merge id fails.
 */
package com.jy.jingyan

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.jy.jingyan.ui.activity.IndexSynthesizingActivity
import com.jy.jingyan.ui.activity.IndexSyntheticResultActivity
import com.jy.jingyan.ui.activity.IndexVideoPlayActivity
import com.jy.jingyan.ui.activity.VipActivity
import com.jy.jingyan.ui.video.EmptyControlVideo
import com.tencent.mmkv.MMKV
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL

class VideoTest : AppTest() {
    /**
     * This URL is both the ShadowMediaPlayer source and the video_file in MMKV, so the played clip
     * and the saved result come from the same bytes.
     */
    private val video = "http://127.0.0.1:18080/files/video.mp4"

    @Before
    fun chooseVideo() {
        // MediaInfo(60000, 0) gives a 60-second clip with no preparation delay, long enough to
        // pass the 2000 ms the first test waits for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(60000, 0))
        // The id 2 in this JSON is what the first test swaps to 3 to get a video with no saved
        // position.
        MMKV.defaultMMKV().putString("MMKV_VIDEO_INFO", """{"id":2,"videoType_id":1,"cover_file":"http://127.0.0.1:18080/files/cover.png",
            "video_file":"$video","head_image":"","imagewidth":"720","imageheight":"1280","create_time":"","meiri":0,"renqi":0}""")
    }

    /** The play screen's popup, opened with one photo picked from the album and uploaded. */
    private fun popupWithAnAlbumPhoto(): Pair<IndexVideoPlayActivity, ByRecyclerView> {
        val play = Robolectric.buildActivity(IndexVideoPlayActivity::class.java).setup().get()
        play.findViewById<View>(R.id.btn_transform)!!.performClick()
        val photos = play.findViewById<ByRecyclerView>(R.id.rv_photos)!!
        play.findViewById<View>(R.id.cv_album)!!.performClick()
        // The album pick is answered with a file URI of the test image; the list then holds one
        // uploaded photo.
        answer(play) { Intent().setData(Uri.fromFile(image())) }
        waitFor { photos.adapter!!.itemCount == 1 }
        return play to photos
    }

    @Test
    fun theVideoPlaysAndComesBackWhereItWasLeft() {
        val controller = Robolectric.buildActivity(IndexVideoPlayActivity::class.java).setup()
        val player = controller.get().findViewById<EmptyControlVideo>(R.id.gsy_detail_player)!!
        waitFor { player.getPlayPosition() >= 2000 }
        // Pausing keeps the position; a new play screen for the same id must reach at least that
        // position again.
        controller.pause()
        val saved = player.getPlayPosition()
        assertTrue(saved >= 2000)
        val again = Robolectric.buildActivity(IndexVideoPlayActivity::class.java).setup().get()
        waitFor { again.findViewById<EmptyControlVideo>(R.id.gsy_detail_player)!!.getPlayPosition() >= saved }
        // With the id changed from 2 to 3, the new screen must play from below the saved position,
        // so positions are kept per video id.
        MMKV.defaultMMKV().putString("MMKV_VIDEO_INFO", MMKV.defaultMMKV().getString("MMKV_VIDEO_INFO", "")!!.replace("\"id\":2", "\"id\":3"))
        val other = Robolectric.buildActivity(IndexVideoPlayActivity::class.java).setup().get()
        waitFor { other.findViewById<EmptyControlVideo>(R.id.gsy_detail_player)!!.getPlayPosition() > 0 }
        assertTrue(other.findViewById<EmptyControlVideo>(R.id.gsy_detail_player)!!.getPlayPosition() < saved)
    }

    @Test
    fun photosFromAlbumAndCameraAreUploadedThenMergedPolledPlayedAndSaved() {
        login("13800000009", vip = true)
        val (play, photos) = popupWithAnAlbumPhoto()
        // Registering a camera activity gives ACTION_IMAGE_CAPTURE somewhere to resolve, so the
        // take-photo click can start it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        play.findViewById<View>(R.id.cv_take_photo)!!.performClick()
        // The capture is faked by copying the image into cacheDir under the last path segment of
        // EXTRA_OUTPUT, so the app's output file must sit in cacheDir under that name.
        answer(play) { capture ->
            val uri = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            image().copyTo(File(play.cacheDir, uri.lastPathSegment!!))
            Intent()
        }
        waitFor { photos.adapter!!.itemCount == 2 }

        // The second child is the camera photo; as a VIP, clicking it starts
        // IndexSynthesizingActivity.
        photos.getChildAt(1).performClick()
        waitFor { shadowOf(play).peekNextStartedActivity() != null }
        val merging = shadowOf(play).nextStartedActivity
        assertEquals(IndexSynthesizingActivity::class.java.name, merging.component!!.className)
        val synthesizing = Robolectric.buildActivity(IndexSynthesizingActivity::class.java, merging).setup().get()
        waitFor(20) { synthesizing.isFinishing }
        // A queryTimes of 1 means the screen finished after a single result query and then opened
        // the result screen.
        assertEquals(1, synthesizing.queryTimes)
        assertEquals(IndexSyntheticResultActivity::class.java.name, started(synthesizing))

        val result = Robolectric.buildActivity(IndexSyntheticResultActivity::class.java).setup().get()
        result.findViewById<View>(R.id.btn_save_video)!!.performClick()
        waitFor { toast() == "保存到相册成功" }
        // The first save must leave exactly one file under Movies with the served video's bytes; a
        // second click only answers 已保存到相册.
        val saved = File(result.getExternalFilesDir("Movies"), "").listFiles()!!.single()
        assertArrayEquals(URL(video).readBytes(), saved.readBytes())
        result.findViewById<View>(R.id.btn_save_video)!!.performClick()
        assertEquals("已保存到相册", toast())
    }

    @Test
    fun withoutVipTheMergeAsksToPayAndAnUnknownMergeFails() {
        login("13800000010")
        val (play, photos) = popupWithAnAlbumPhoto()
        // For a user without VIP, clicking the photo brings a dialog whose confirm opens
        // VipActivity and finishes the play screen.
        photos.getChildAt(0).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_message_confirm) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_message_confirm).performClick()
        assertEquals(VipActivity::class.java.name, started(play))
        assertTrue(play.isFinishing)

        // The server's mergeResult answers 合成失败 for an id it never issued, and the screen must
        // stay open.
        val synthesizing = Robolectric.buildActivity(IndexSynthesizingActivity::class.java,
            Intent().putExtra("mergeVideoLogId", "unknown")).setup().get()
        waitFor { toast() == "合成失败" }
        assertTrue(!synthesizing.isFinishing)
    }
}
