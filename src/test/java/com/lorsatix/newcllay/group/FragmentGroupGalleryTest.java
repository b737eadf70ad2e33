/*
 * Checks the group photo grid against albums written straight into the server's in-memory maps.
 * putAlbum builds a post JSON and stores it, with one small JPEG per URL, in the server class's
 * static posts and files maps. urls builds numbered paths, and scrollToEnd drives the grid's
 * scroll listener the way a finished fling does. setUp resets the host and empties the shared
 * TalkData photo list, so photos from an earlier test never count toward the adapter sizes
 * asserted here. The tests cover paging, opening the viewer, and switching to another group.
 */
package com.lorsatix.newcllay.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsatix.newcllay.MainActivity;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.Start;
import com.lorsatix.newcllay.TestHost;
import com.lorsatix.newcllay.activity.GalleryView;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.activity.PhotoPickUpTest;
import com.lorsatix.newcllay.data.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FragmentGroupGalleryTest {

	@Before
	public void setUp() {
		TestHost.reset();
		// The photo list belongs to the TalkData singleton, so it outlives a single test unless it
		// is emptied here.
		TalkData.getInstance().getPhotoList().clear();
	}

	/**
	 * Puts an album post with one photo a URL into the stand-in server's store ("" = a photo without a
	 * URL); the server serves a small JPEG under each URL.
	 */
	@SuppressWarnings("unchecked")
	public static void putAlbum(int postId, int groupId, int authorId, String... urls) {
		StringBuilder files = new StringBuilder();
		for (int i = 0; i < urls.length; i++) {
			// Each URL becomes one file entry: file_seq counts from 1, and a comma goes before
			// every entry but the first. For example, two URLs give entries with seq 1 and 2, and
			// an empty URL still gives an entry with an empty file_url.
			files.append(i == 0 ? "" : ",").append("{\"file_seq\":").append(i + 1).append(",\"content_type\":20,\"file_url\":\"")
					.append(urls[i]).append("\",\"thumbnail_url\":\"").append(urls[i]).append("\",\"file_name\":\"p").append(i)
					.append(".jpg\",\"file_size\":100,\"original_file_name\":\"p.jpg\",\"deleted\":0,\"file_ext\":\"jpg\",\"file_id\":")
					.append(postId).append("}");
		}
		// The post's file_id is the post id, the same value written into every file entry.
		String post = "{\"post_id\":" + postId + ",\"group_id\":" + groupId + ",\"author_id\":" + authorId
				+ ",\"posting_type\":30,\"body\":\"\",\"pub_date\":1800000000000,\"reads\":{},\"likes\":[],\"comments\":[],\"file_id\":"
				+ postId + ",\"files\":[" + files + "]}";
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// An 8 by 8 RGB image is encoded as JPEG once, and the same bytes are stored under
			// every URL.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
			// Robolectric runs tests under its own class loader, so the server class and Gson are
			// taken from the system class loader; this reaches the copies loaded there rather than
			// a second copy under Robolectric's loader.
			ClassLoader system = ClassLoader.getSystemClassLoader();
			Class<?> server = system.loadClass("com.lorsatix.stub.StubServer");
			// JsonParser.parseString and then getAsJsonObject are called by reflection, so the
			// stored value is a Gson object from the same loader as the server class.
			Object json = system.loadClass("com.google.gson.JsonParser").getMethod("parseString", String.class).invoke(null, post);
			// Both map writes happen while holding the server's Class object as the lock, so they
			// do not interleave with other code that locks the same object.
			synchronized (server) {
				((Map<Integer, Object>) field(server, "posts")).put(postId, json.getClass().getMethod("getAsJsonObject").invoke(json));
				for (String url : urls) {
					((Map<String, byte[]>) field(server, "files")).put(url, jpeg.toByteArray());
				}
			}
		} catch (ReflectiveOperationException | IOException e) {
			// Reflection and encoding failures become an unchecked exception, so callers need no
			// throws clause. A missing class or field fails the test right here.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads a static field by name, private ones included; the null receiver means this only works
	 * for static fields.
	 */
	private static Object field(Class<?> cls, String name) throws ReflectiveOperationException {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Paths are numbered from 0, so urls(32) ends with /files/g31.jpg, which the paging test
	 * expects at position 31.
	 */
	public static String[] urls(int count) {
		String[] urls = new String[count];
		for (int i = 0; i < count; i++) {
			urls[i] = "/files/g" + i + ".jpg";
		}
		return urls;
	}

	/** Scrolls the grid to its last item and lets it come to rest, as a fling would. */
	static void scrollToEnd(GridView grid) {
		grid.setSelection(grid.getCount() - 1);
		Start.idle();
		// The listener is read from the framework's field because the grid has no getter for it.
		// onScroll reports the visible window after setSelection, and then the idle state follows,
		// in the order a real scroll ends.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		scroll.onScroll(grid, grid.getFirstVisiblePosition(), grid.getChildCount(), grid.getCount());
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void showsTheGroupsPhotosPageByPageAndATapOpensTheViewer() {
		// There are 32 photos: the first page is expected to hold 30, and the second page the last
		// 2.
		putAlbum(900, 10, 2, urls(32));
		GroupActivity group = PhotoPickUpTest.openGallery("kim", "1111", "등산 동호회");
		GridView grid = (GridView) group.findViewById(R.id.gallery_grid);
		TestHost.waitFor("the first page", () -> grid.getAdapter().getCount() == 30);

		scrollToEnd(grid);
		TestHost.waitFor("the second page", () -> grid.getAdapter().getCount() == 32);
		Photo last = (Photo) grid.getAdapter().getItem(31);
		assertEquals("/files/g31.jpg", last.Url);
		assertEquals(10, last.groupId);

		// a third, empty page stops the paging: the next scroll to the end asks for nothing
		scrollToEnd(grid);
		// The latest dialog belongs to the request that returned the empty page; once it is no
		// longer showing, that request has finished.
		TestHost.waitFor("the empty page", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(32, grid.getAdapter().getCount());
		// If the latest dialog is still this one after another scroll to the end, no new request
		// dialog was created.
		Dialog lastRequest = ShadowDialog.getLatestDialog();
		scrollToEnd(grid);
		Start.idle();
		assertSame(lastRequest, ShadowDialog.getLatestDialog());

		// The click uses the first visible child, whose adapter position is
		// getFirstVisiblePosition. The viewer's title is that position plus one over 32; for
		// example, first visible 24 gives 25/32.
		grid.performItemClick(grid.getChildAt(0), grid.getFirstVisiblePosition(), 0);
		Intent viewer = TestHost.nextStarted();
		assertEquals(GalleryView.class.getName(), viewer.getComponent().getClassName());
		// Started intents are only recorded, so the viewer is launched by hand from the captured
		// one.
		GalleryView gallery = (GalleryView) Start.launch(viewer);
		assertEquals((grid.getFirstVisiblePosition() + 1) + "/32", ((TextView) gallery.findViewById(R.id.photo_title)).getText().toString());
	}

	@Test
	public void anotherGroupShowsItsOwnPhotos() {
		// The two albums are in different groups: post 900 puts two photos in group 10, and post
		// 901 puts one photo in group 20.
		putAlbum(900, 10, 2, urls(2));
		putAlbum(901, 20, 2, "/files/r0.jpg");
		MainActivity main = TestHost.login("kim", "1111");
		GroupActivity hiking = PhotoPickUpTest.openGallery(main, "등산 동호회");
		GridView grid = (GridView) hiking.findViewById(R.id.gallery_grid);
		TestHost.waitFor("the first group's photos", () -> grid.getAdapter().getCount() == 2);
		hiking.finish();

		GroupActivity reading = PhotoPickUpTest.openGallery(main, "독서 모임");
		GridView other = (GridView) reading.findViewById(R.id.gallery_grid);
		// Only the single photo of group 20 is expected here, not the two photos of group 10.
		TestHost.waitFor("the other group's photo", () -> other.getAdapter().getCount() == 1);
		assertEquals("/files/r0.jpg", ((Photo) other.getAdapter().getItem(0)).Url);
	}
}
