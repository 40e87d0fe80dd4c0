/*
 * Exercises the two secure key-value stores on the Robolectric application context. Values written
 * through one store instance must be readable from a fresh instance opened on the same database
 * file. Grouped keys must stay separate per group. A row altered behind the store's back must make
 * the store drop its data. Each test writes, closes and reopens, so the checks cover what reached
 * the database rather than anything held by the closed instance.
 */
package com.eltanix.bf_core.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.alvador.ninjump.TestHost;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureDataStoreTest extends TestHost
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void simpleStoreKeepsValuesAcrossReopening()
	{
		BFSSimpleSecureDataStore store = new BFSSimpleSecureDataStore(context, "simple.db");
		store.writeInt("level", 12);
		store.writeFloat("time", 1.5f);
		store.writeString("name", "ninja");
		store.writeObject("list", new ArrayList<>(Arrays.asList("a", "b")));
		store.writeString("gone", "x");
		// Writing null over an existing key is expected to remove it, so the reopened store reads
		// null for "gone" just as it does for a key that was never written.
		store.writeString("gone", null);
		store.close();

		store = new BFSSimpleSecureDataStore(context, "simple.db");
		assertEquals(Integer.valueOf(12), store.readInt("level"));
		assertEquals(Float.valueOf(1.5f), store.readFloat("time"));
		assertEquals("ninja", store.readString("name"));
		assertEquals(Arrays.asList("a", "b"), store.readObject("list"));
		assertNull(store.readString("gone"));
		assertNull(store.readInt("missing"));
		store.close();
	}

	@Test
	public void groupedStoreKeepsGroupsApart()
	{
		BFSGroupedSecureDataStore store = new BFSGroupedSecureDataStore(context, "grouped.db");
		store.writeInt("score", "world1", 100);
		store.writeInt("score", "world2", 200);
		// The two-argument write uses the same key with no group, and the test expects it not to
		// clash with the grouped entries for "score".
		store.writeString("score", "top");
		store.close();

		store = new BFSGroupedSecureDataStore(context, "grouped.db");
		assertEquals(Integer.valueOf(100), store.readInt("score", "world1"));
		assertEquals(Integer.valueOf(200), store.readInt("score", "world2"));
		assertEquals("top", store.readString("score"));
		assertNull(store.readInt("score", "world3"));
		store.close();
	}

	@Test
	public void tamperedStoreIsResetByTheIntegrityCheck()
	{
		BFSSimpleSecureDataStore store = new BFSSimpleSecureDataStore(context, "tampered.db");
		store.writeInt("coins", 10);
		store.writeInt("lives", 3);
		store.close();

		// Opens the store's SQLite file directly, outside the store, so the following UPDATE
		// changes the "coins" row without anything the store itself would write alongside it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("tampered.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE properties SET data = ? WHERE key = ?", new Object[] { new byte[] { 0, 0, 3, (byte)0xe7 }, "coins" });
		db.close();

		store = new BFSSimpleSecureDataStore(context, "tampered.db");
		// After the outside change, reopening yields null both for the altered key and for the
		// untouched "lives", so the whole store is expected to be reset, not just the changed row.
		assertNull(store.readInt("coins"));
		assertNull(store.readInt("lives"));
		store.writeInt("coins", 5);
		store.flush();
		// Running the check again after a fresh write and flush must keep the new value, so data
		// written through the store passes the integrity check.
		store.checkIntegrity();
		assertEquals(Integer.valueOf(5), store.readInt("coins"));
		store.close();
	}
}
