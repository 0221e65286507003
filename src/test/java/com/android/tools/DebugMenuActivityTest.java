package com.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.testing.UserCenterPath;
import com.elnovan.wxdk.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/**
 * The debug menu, opened from the user centre, zips and then deletes a folder of the app's files through
 * its dialogs, runs shell lines, and shows the free storage.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuActivityTest {

    /** Enters the input in the action's dialog and returns the result the next dialog shows. */
    private static String run(DebugMenuActivity screen, int action, String input) throws InterruptedException {
        screen.findViewById(action).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(input);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.until(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void zipsThenRemovesAFolderOfTheAppsFiles() throws Exception {
        DebugMenuActivity screen = UserCenterPath.open(R.id.user_center_debug, DebugMenuActivity.class);
        File dir = new File(screen.getFilesDir(), "logs");
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        assertTrue(run(screen, R.id.tv_zip, dir.getPath()).contains("SUCCESS"));
        try (ZipFile zip = new ZipFile(dir.getPath() + ".zip")) {
            assertTrue(zip.getEntry("a.txt") != null);
            assertEquals("the folder's files, no entry for the folder itself", 1, zip.size());
        }
        run(screen, R.id.tv_rm, dir.getPath());
        assertFalse(dir.exists());
        assertTrue(run(screen, R.id.tv_rm, dir.getPath()).contains("FILE NOT EXIST"));
    }

    @Test
    public void showsTheFreeStorageOfTheDataPartition() {
        MainActivity main = UserCenterPath.mainScreen();
        ShadowStatFs.registerStats("/data", 1024, 768, 512); // 512 free blocks of 4 KB for the app
        DebugMenuActivity screen = UserCenterPath.open(main, R.id.user_center_debug, DebugMenuActivity.class);
        assertEquals("可用存储空间：2MB", ((TextView) screen.findViewById(R.id.tv_available_storage)).getText().toString());
    }

    @Test
    public void shellRunsEachLineAndShowsAllResults() throws Exception {
        DebugMenuActivity screen = UserCenterPath.open(R.id.user_center_debug, DebugMenuActivity.class);
        File dir = new File(screen.getFilesDir(), "made");
        String result = run(screen, R.id.tv_shell, "mkdir " + dir + "\ntouch " + dir + "/a.txt\nls " + dir);
        assertTrue(new File(dir, "a.txt").isFile());
        assertTrue(result, result.contains("ls " + dir) && result.contains("a.txt "));
    }
}
