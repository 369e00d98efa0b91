/*
 * Checks that initialize creates the app database file and leaves it untouched when called again.
 * Also checks that the Table annotation and the file and UUID serializers map values both ways.
 */
package com.jalnono.activeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnono.activeandroid.annotation.Table;
import com.jalnono.activeandroid.serializer.FileSerializer;
import com.jalnono.activeandroid.serializer.UUIDSerializer;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActiveAndroidTest {

    @Table(name = "Loges")
    static class Loge {
    }

    @Test
    public void initializeOpensTheAppDatabaseOnce() {
        Context app = RuntimeEnvironment.getApplication();
        ActiveAndroid.initialize(app);
        File db = app.getDatabasePath(ActiveAndroid.DATABASE_NAME);
        assertTrue(db.exists());
        long created = db.lastModified();
        // The second call finds the database still open and reopens nothing, so the file's
        // modification time stays the same.
        ActiveAndroid.initialize(app);
        assertEquals(created, db.lastModified());
    }

    @Test
    public void tableAndSerializers() {
        Table table = Loge.class.getAnnotation(Table.class);
        assertEquals("Loges", table.name());
        // Loge gives no id, so the annotation falls back to Table.DEFAULT_ID_NAME.
        assertEquals(Table.DEFAULT_ID_NAME, table.id());

        FileSerializer files = new FileSerializer();
        assertEquals("/sdcard/a.pdf", files.serialize(new File("/sdcard/a.pdf")));
        assertEquals(new File("/sdcard/a.pdf"), files.deserialize("/sdcard/a.pdf"));
        // A null file serializes to null, just as a null string deserializes to a null UUID below.
        assertNull(files.serialize(null));

        UUIDSerializer uuids = new UUIDSerializer();
        UUID id = UUID.randomUUID();
        assertEquals(id, uuids.deserialize(uuids.serialize(id)));
        assertNull(uuids.deserialize(null));
        // UUIDs are stored as strings, and the round trip returns an equal UUID.
        assertEquals(String.class, uuids.getSerializedType());
    }
}
