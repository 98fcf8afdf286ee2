package com.android.mediaupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.mediaupload.AFileManagerAdapter.FileInfo;
import com.android.mediaupload.client.FtpClient;
import com.pribebex.uct.ui.sdk.R;
import com.android.uct.service.SdkHost;

/** The picture screen: the grid of the device's pictures, selection, upload to the task list, preview. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreenTest {
	/** the device's MediaStore: the pictures of the test */
	public static class Pictures extends ContentProvider {
		static File[] files = new File[0];

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
			for (int i = 0; uri.getPath().endsWith("/images/media") && i < files.length; i++) {
				cursor.addRow(new Object[] { i + 1, files[i].getAbsolutePath() });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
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

	/** the host app's screen */
	public static class HostPicActivity extends PicManagerActivity {
		static String ftpPath;

		@Override
		protected Class getFtpServiceClass() {
			return FtpUploadTest.HostFtpService.class;
		}

		@Override
		protected String getFtpPath() {
			return ftpPath;
		}

		static int settingsOpened;

		@Override
		protected void doFtpSetting() {
			settingsOpened++;
		}

		@Override
		protected int[] getMediaSkimMenuResId() {
			return null;
		}

		@Override
		protected int[] getMediaUploadMenuResId() {
			return null;
		}

		@Override
		protected int[] getThumbs() {
			return new int[] { android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_agenda,
					android.R.drawable.ic_menu_slideshow, android.R.drawable.ic_menu_sort_by_size };
		}
	}

	/* the ids PicSkimView gives its buttons */
	private static final int UPLOAD = 65536;
	private static final int REFRESH = 65537;
	private static final int SETTING = 65539;
	private static final int SHOW = 65540;

	private final Application app = RuntimeEnvironment.getApplication();
	private FtpTestServer server;
	private HostPicActivity activity;
	private GridView grid;

	@Before
	public void start() throws Exception {
		server = new FtpTestServer(new File(app.getCacheDir(), "ftp-home"));
		HostPicActivity.ftpPath = server.url("pictures");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FtpUploadTest.HostFtpService.class),
				Robolectric.buildService(FtpUploadTest.HostFtpService.class).create().get().onBind(null));
		Pictures.files = new File[] { picture("a.PNG"), picture("b.png") };
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		activity = Robolectric.buildActivity(HostPicActivity.class).setup().get();
		// the pictures MediaStore holds, as the refresh button gets them
		grid = find(activity.picManagerView, GridView.class);
		activity.picManagerView.findViewById(REFRESH).performClick();
		assertEquals(2, grid.getAdapter().getCount());
	}

	@After
	public void end() {
		activity.finish();
		FtpClient.dispose();
		server.stop();
	}

	private File picture(String name) throws Exception {
		File file = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void select(int position) {
		grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(position, null, grid), position, 0);
	}

	@Test
	public void selectedPicturesUploadAndShow() throws Exception {
		select(0);
		activity.picManagerView.findViewById(UPLOAD).performClick();
		File remote = new File(server.home, "pictures/a.PNG");
		SdkHost.await(() -> remote.length() == Pictures.files[0].length());
		assertArrayEquals(Files.readAllBytes(Pictures.files[0].toPath()), Files.readAllBytes(remote.toPath()));
		// the task list shows it
		assertEquals(1, activity.getTabHost().getCurrentTab());
		ListView tasks = find(activity.mediaUpLoadView, ListView.class);
		SdkHost.await(() -> tasks.getAdapter().getCount() == 1);

		// the preview shows the selected picture, decoded from its own name
		activity.picManagerView.findViewById(SHOW).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ImageViewDialog);
		ImageView page = find(dialog.getWindow().getDecorView(), ImageView.class);
		assertEquals(40, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void theBarOpensTheFtpSettings() {
		HostPicActivity.settingsOpened = 0;
		activity.picManagerView.findViewById(SETTING).performClick();
		assertEquals(1, HostPicActivity.settingsOpened);
	}

	@Test
	public void aDocumentsPageShowsNoPicture() throws Exception {
		ArrayList<FileInfo> files = new ArrayList<>();
		for (File file : new File[] { Pictures.files[0], new File(app.getFilesDir(), "notes.docx"), Pictures.files[1],
				picture("c.png") }) {
			FileInfo info = new FileInfo();
			info.file = file;
			info.isSelsected = true;
			files.add(info);
		}
		ImageViewDialog dialog = new ImageViewDialog(activity, files, null);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		List<View> pages = ReflectionHelpers.getField(dialog, "views");
		assertEquals(null, ((BitmapDrawable) ((ImageView) pages.get(1).findViewById(R.id.image_view)).getDrawable()).getBitmap());
		// leaving it drops its page
		find(dialog.getWindow().getDecorView(), ViewPager.class).setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(((BitmapDrawable) ((ImageView) pages.get(3).findViewById(R.id.image_view)).getDrawable()).getBitmap());
	}

	@Test
	public void largeUploadsOffMobileDataAskForWifi() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		try (RandomAccessFile big = new RandomAccessFile(Pictures.files[1], "rw")) {
			big.setLength(200L * 1024 * 1024);
		}
		select(1);
		activity.picManagerView.findViewById(UPLOAD).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("文件大小超过200M，是否使用wifi传输？", shadowOf((AlertDialog) prompt).getMessage().toString());
		assertEquals(0, FtpClient.getInstance().getUploadList().size());
		// "No": it goes over the mobile network
		((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SdkHost.await(() -> FtpClient.getInstance().getUploadList().size() == 1);
	}
}
