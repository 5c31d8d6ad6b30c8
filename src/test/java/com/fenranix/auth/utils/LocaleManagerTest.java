/*
 * Switches the SDK language with LocaleManager.setDeviceLanguage and checks what follows from each
 * switch. It checks the loading string from getLocalizedResources, the isJPLanguage and
 * isTWLanguage flags, the tag getGarriMexLanguage gives for each language constant, and the
 * fallback text of an ErrorInfo.
 */
package com.fenranix.auth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenranix.auth.R;
import com.fenranix.auth.model.callback.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenLanguageGivesItsStrings() {
        LocaleManager.setDeviceLanguage(context, LocaleManager.selectLocale(LocaleManager.LANGUAGE_JP));
        assertEquals("読み込み中…", LocaleManager.getLocalizedResources(context).getString(R.string.loading));
        // The flags follow the last language set, so after the switch to Traditional Chinese below
        // isJPLanguage reads false.
        assertTrue(LocaleManager.isJPLanguage());
        // The mapping checked across the test is JP to "ja", TW to "zh-TW" and EN to "en".
        assertEquals("ja", LocaleManager.getGarriMexLanguage(LocaleManager.LANGUAGE_JP));

        LocaleManager.setDeviceLanguage(context, LocaleManager.selectLocale(LocaleManager.LANGUAGE_TW));
        assertEquals("讀取中…", LocaleManager.getLocalizedResources(context).getString(R.string.loading));
        assertTrue(LocaleManager.isTWLanguage());
        assertFalse(LocaleManager.isJPLanguage());
        assertEquals("zh-TW", LocaleManager.getGarriMexLanguage(LocaleManager.LANGUAGE_TW));
        // An error without a message gets the server error text of the SDK language.
        assertEquals("伺服器連線發生錯誤，請稍後再試。", new ErrorInfo("-1", "", context).getErrorMessage());

        LocaleManager.setDeviceLanguage(context, LocaleManager.selectLocale(LocaleManager.LANGUAGE_EN));
        assertEquals("Loading…", LocaleManager.getLocalizedResources(context).getString(R.string.loading));
        assertEquals("en", LocaleManager.getGarriMexLanguage(LocaleManager.LANGUAGE_EN));
    }
}
