/*
 * Drives manual certification end to end under Robolectric. A code login reaches the real-name
 * screen, and the clickable span in its explanation opens the manual screen, where ID-card images
 * are picked from a simulated gallery. image() writes each file into the cache directory and
 * registers its content URI with MediaStoreProvider, which answers the screen's query with the
 * file path. pick() taps a slot and hands the gallery result to the screen that was on top before
 * the tap. The steps run as one sequence: upload, refusals, delete, submit, server refusal,
 * unreachable server. Later assertions depend on the request and callback counts left by earlier
 * steps.
 */
package com.privirix.qcsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Start;

/** Manual certification from the real-name screen: ID-card photos picked, checked, uploaded, applied for. */
@RunWith(RobolectricTestRunner.class)
public class ManualCertificationTest {
    /** The device's media store as the gallery's pick result reaches it: content://media/... -> the file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static and shared by image() and query(), so entries persist for the whole test run. Its
         * size also numbers each new URI.
         */
        static final Map<String, String> files = new HashMap<String, String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets a single DATA column. An unregistered URI yields an empty cursor
            // rather than null, so the screen sees no rows instead of a missing result.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            if (files.containsKey(uri.toString())) {
                cursor.addRow(new Object[]{files.get(uri.toString())});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** A gallery image: an image file of this size in bytes (0: a small real image), and its content URI. */
    static Uri image(String name, long size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Size 0 writes a real 160x100 image, encoded as PNG or JPEG by the name's extension, so
        // the screen can decode and preview it. Any other size gives a file of that many bytes
        // with no image data, which is enough for checks that refuse it before decoding.
        if (size == 0) {
            BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", file);
        } else {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.setLength(size);
            }
        }
        // URIs are numbered from the map size plus one: the first image is .../media/1, the second
        // .../media/2. Nothing is ever removed, so each URI stays unique.
        Uri uri = Uri.parse("content://media/external/images/media/" + (MediaStoreProvider.files.size() + 1));
        MediaStoreProvider.files.put(uri.toString(), file.getPath());
        return uri;
    }

    /** The person taps a slot and picks this image in the gallery (the system asks for storage access the first time). */
    static void pick(Start app, String slot, Uri uri) throws Exception {
        // Captured before the click so the result goes to the screen that owns the slot, whatever
        // the click puts on top.
        Activity screen = app.top();
        app.run("click " + slot);
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK, new Intent().setData(uri));
        app.run("wait");
    }

    static Bitmap preview(Start app, String id) {
        Drawable d = ((ImageView) app.find(app.top().getWindow().getDecorView(), id)).getDrawable();
        // Null means the slot holds no bitmap; the delete step relies on this to see the preview
        // cleared.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void photosUploadedAndApplied() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Start app = LoginSteps.launch();
        LoginSteps.codeLogin(app, "13900000931");
        LoginSteps.onTop(app, RealNameDialogActivity.class);
        app.run("type input_name 王五", "type input_id_card " + LoginSteps.idCard(25));
        openFromLink(app);

        // front: a small PNG is uploaded (multipart, to the secondary host) and previewed
        pick(app, "img1", image("front.png", 0));
        // Exactly one request shows that picking uploads at once, before any submit.
        assertEquals(1, LoginSteps.requests("POST", "/v3/account/id-card-upload"));
        assertEquals("sdk2.sdkhost.example", LoginSteps.last("POST", "/v3/account/id-card-upload").host);
        LoginSteps.until(app, "upload toast", () -> LoginSteps.toastShows("上传成功"));
        View screen = app.top().getWindow().getDecorView();
        assertNotNull(preview(app, "img10"));
        assertEquals(View.GONE, app.find(screen, "upload_img1").getVisibility());
        assertEquals(View.VISIBLE, app.find(screen, "imgDel1").getVisibility());

        // back: too big, then not jpg/png, are refused before any upload
        pick(app, "img2", image("big.jpg", 2L * 1024 * 1024 + 1));
        // One byte over 2 MiB is enough for this dialog, and no upload request follows.
        assertTrue(app.shows("图片过大，请重新选择"));
        app.run("click 确定");
        // At 2048 bytes this file passes the size check, so this refusal comes from the extension
        // alone.
        pick(app, "img2", image("back.gif", 2048));
        assertTrue(app.shows("仅支持jpg、png格式的图片"));
        // The back slot is still empty after both refusals, so submit asks for it. The "wait 1"
        // keeps taps a second apart.
        app.run("click 确定", "wait 1", "click btn_submit");
        LoginSteps.until(app, "back photo asked for", () -> LoginSteps.toastShows("请上传身份证背面照片"));
        // Still one, so neither refused image reached the server.
        assertEquals(1, LoginSteps.requests("POST", "/v3/account/id-card-upload"));
        pick(app, "img2", image("back.jpg", 0));
        assertEquals(2, LoginSteps.requests("POST", "/v3/account/id-card-upload"));

        // delete clears the front slot: submit asks for it again
        app.run("click imgDel1");
        screen = app.top().getWindow().getDecorView();
        // Deleting drops the preview bitmap and brings back the upload placeholder.
        assertNull(preview(app, "img10"));
        assertEquals(View.VISIBLE, app.find(screen, "upload_img1").getVisibility());
        app.run("wait 1", "click btn_submit");
        LoginSteps.until(app, "front photo asked for", () -> LoginSteps.toastShows("请上传身份证正面照片"));
        // No application is sent while a slot is empty.
        assertEquals(0, LoginSteps.requests("POST", "/v3/account/id-card-apply"));
        pick(app, "img1", image("front2.png", 0));

        // submit: the carried name and number with both photo URLs; the server's answer, then callback 27 0
        app.run("wait 1", "click btn_submit", "wait");
        JSONObject sent = Flows.body("POST", "/v3/account/id-card-apply");
        assertEquals("王五", sent.getString("id_card_name"));
        assertEquals(LoginSteps.idCard(25), sent.getString("id_card"));
        // Each photo field ends in "-" plus the picked file name, so it names the latest upload
        // for that slot: front2.png replaced the deleted front.png.
        assertTrue(sent.getString("photo_1"), sent.getString("photo_1").endsWith("-front2.png"));
        assertTrue(sent.getString("photo_2"), sent.getString("photo_2").endsWith("-back.jpg"));
        assertTrue(app.shows("提交成功，请耐心等待人工审核"));
        app.run("click 确定", "wait");
        assertEquals(1, Flows.callbacks(27, 0));
        // After success the manual screen closes back to the real-name screen.
        assertTrue(app.top() instanceof RealNameDialogActivity);

        // a second application is refused by the server: its message, then callback 27 -2
        openFromLink(app);
        // The reopened manual screen gets both photos picked again before submitting.
        pick(app, "img1", image("front3.png", 0));
        pick(app, "img2", image("back3.png", 0));
        app.run("wait 1", "click btn_submit", "wait");
        assertTrue(app.shows("认证申请已提交，请耐心等待审核"));
        app.run("click 确定", "wait");
        assertEquals(1, Flows.callbacks(27, -2));
        // After a server refusal the manual screen stays on top with its photos, which the next
        // step submits again unchanged.
        assertTrue(app.top() instanceof ArtificialCertificationDialogActivity);

        // the server cannot be reached: the failure, then callback 27 -2
        Backend.stop();
        app.run("wait 1", "click btn_submit", "wait");
        assertTrue(app.shows("实名信息提交失败"));
        app.run("click 确定", "wait");
        // Counted over the whole test, so 2 includes the refusal above.
        assertEquals(2, Flows.callbacks(27, -2));
    }

    /** The link at the end of the real-name screen's explanation. */
    static void openFromLink(Start app) throws Exception {
        // Calls onClick on the first ClickableSpan directly instead of tapping the text. The text
        // must be Spanned and hold at least one span, or the cast or the index fails.
        TextView desc = (TextView) app.find(app.top().getWindow().getDecorView(), "desc_tv");
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
        app.run("wait");
        assertTrue(app.top() instanceof ArtificialCertificationDialogActivity);
    }
}
