package com.fenranix.auth.utils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.UUID;

/**
 * Test-side answer of Google's installations server, which no run here may reach: getId answers an
 * id made once per test, as the server gives one id per installation. Registered for every
 * com.fenranix.auth test by src/test/resources/com/fenranix/auth/robolectric.properties; other tests
 * add it with {@code @Config(shadows = ...)}.
 */
@Implements(FirebaseInstallations.class)
public class ShadowFirebaseInstallations {

    /**
     * Static, so every instance returns the same id until reset.
     */
    private static String id;

    @Implementation
    protected Task<String> getId() {
        if (id == null) {
            // A UUID without dashes has 32 hex characters. It is cut to its first 22.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        }
        // The task is already complete, so callers' listeners run without waiting.
        return Tasks.forResult(id);
    }

    @Resetter
    public static void reset() {
        // Robolectric runs this between tests, so each test gets a fresh id.
        id = null;
    }
}
