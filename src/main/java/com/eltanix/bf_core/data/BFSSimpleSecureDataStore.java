/*
 * Keeps key/value pairs in one SQLite table, with each value stored as a blob under a text key.
 * The typed read and write methods turn ints and floats into 4-byte big-endian arrays, strings
 * into UTF-8 bytes and objects into Java serialized bytes, and they all go through readBytes and
 * writeBytes. Writing a null value deletes the key. Every write or delete sets the inherited
 * m_dirty flag, and generateHash digests the whole table, so the two are used together with the
 * mDb handle from BFSSecureDataStore.
 */
package com.eltanix.bf_core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltanix.bf_core.debug.BFSDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BFSSimpleSecureDataStore extends BFSSecureDataStore {

	private static final String STRING_ENCODING = "UTF-8";

	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NAME = "properties";

	/**
	 * Column order matters: index 0 is the key used in every where clause and index 1 is the blob
	 * read by getBlob(1).
	 */
	private static final String[] COLUMNS = new String[] {
		"key",
		"data"
	};

	private static final String SQL_CREATE_TABLE = String.format(
		"CREATE TABLE %s (%s TEXT, %s BLOB)",
		TABLE_NAME,
		COLUMNS[0],
		COLUMNS[1]
	);

	private static final String SQL_DROP_TABLE = String.format(
		"DROP TABLE IF EXISTS %s",
		TABLE_NAME
	);

	public BFSSimpleSecureDataStore(Context context, String fileName) {
		super(context, fileName);
	}

	/**
	 * Returns the blob for the key, or null when no row matches. A key is expected to have at most
	 * one row, which writeBytes keeps by updating before inserting; a second row raises
	 * IllegalStateException.
	 */
	private byte[] readBytes(String key) {

		byte[] data = null;

		Cursor cursor = null;

		try {
			cursor = mDb.query(
				TABLE_NAME, // table
				COLUMNS, // columns
				String.format("%s = ?", COLUMNS[0]), // selection
				new String[] {key}, // selectionArgs
				null, // groupBy
				null, // having
				null, // orderBy
				null // limit
			);

			if (cursor != null && cursor.moveToNext()) {
				data = cursor.getBlob(1);
			}

			if (cursor.moveToNext()) {
				throw new IllegalStateException(
					"There shouldn't ever be more than one result returned."
				);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return data;

	}

	/**
	 * Updates the key's row first and inserts only when no row was changed, so repeated writes
	 * never create duplicate keys. Null data deletes the row instead.
	 */
	private void writeBytes(String key, byte[] data) {

		if (data != null) {

			ContentValues values = new ContentValues();
			values.put(COLUMNS[1], data);

			if (	mDb.update(
					TABLE_NAME, // table
					values, // values
					String.format("%s = ?", COLUMNS[0]), // whereClause
					new String[] {key} // whereArgs
				) <= 0)
			{
				// The key didn't exist so we insert instead.
				values.put(COLUMNS[0], key);
				mDb.insert(TABLE_NAME, null, values);
			}

		} else {
			mDb.delete(TABLE_NAME,
				String.format("%s = ?", COLUMNS[0]), // whereClause
				new String[] {key} // whereArgs
			);
		}

		m_dirty = true;

	}

	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	protected byte[] generateHash()
	{

		// A missing SHA-1 algorithm is logged and makes the method return null rather than a
		// digest.
		MessageDigest md = null;
		byte[] hash = null;
		Cursor cursor = null;

		try {

			md = MessageDigest.getInstance("SHA-1");

			// Rows are sorted by key so the same contents always give the same digest, whatever
			// order they were written in. Only the blobs are hashed, not the keys; an empty table
			// gives the digest of no input.
			cursor = mDb.query(
				TABLE_NAME, // table
				COLUMNS, // columns
				null, // selection
				null, // selectionArgs
				null, 	// groupBy
				null, 	// having
				COLUMNS[0], // orderBy
				null // limit
			);

			if (cursor != null) {

				while (cursor.moveToNext()) {
					byte[] data = cursor.getBlob(1);
					md.update(data, 0, data.length);
				}

			}

			hash = md.digest();

		} catch (NoSuchAlgorithmException exception) {
			BFSDebug.e("BFSSecureDataStore.updateHash()");
		} finally {

			if (cursor != null) {
				cursor.close();
			}

		}

		return hash;

	}

	@Override
	protected int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	@Override
	public byte[] readData(String key) {
		return readBytes(key);
	}

	@Override
	public Float readFloat(String key) {

		Float value = null;
		byte[] data = readBytes(key);

		if (data != null) {
			// The bytes are copied into a 4-byte big-endian buffer, matching writeFloat. Stored
			// data longer than 4 bytes makes put throw, and shorter data is padded with zero
			// bytes.
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.put(data);
			buffer.rewind();
			value = new Float(buffer.getFloat());
		}

		return value;

	}

	@Override
	public Integer readInt(String key) {

		Integer value = null;
		byte[] data = readBytes(key);

		if (data != null) {
			// Same decoding as readFloat; for example, writeInt(1) stores 00 00 00 01, which reads
			// back as 1.
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.put(data);
			buffer.rewind();
			value = new Integer(buffer.getInt());
		}

		return value;

	}

	@Override
	public Object readObject(String key) {

		Object object = null;
		ObjectInputStream stream = null;
		ByteArrayInputStream byteArrayStream = null;

		// Any failure while deserializing, such as a class that cannot be found, is logged and
		// yields null, the same as a missing key.
		try {

			byte[] data = readData(key);
			if (data != null) {
				byteArrayStream = new ByteArrayInputStream(data);
				stream = new ObjectInputStream(byteArrayStream);
				object = stream.readObject();
			}

		} catch (Exception exception) {
			BFSDebug.e("BFSSimpleSecureDataStore.readObject()", exception);
		} finally {

			if (stream != null) {
				try {
					stream.close();
				} catch (Exception exception) { /* ignore */ }
			}

			if (byteArrayStream != null) {
				try {
					byteArrayStream.close();
				} catch (Exception exception) { /* ignore */ }
			}

		}

		return object;

	}

	@Override
	public String readString(String key) {

		String value = null;
		byte[] data = readBytes(key);

		if (data != null) {

			// If the encoding is unsupported, the result stays null and looks like a missing key.
			try {
				value = new String(data, STRING_ENCODING);
			} catch (UnsupportedEncodingException exception) { /* ignore */ }

		}

		return value;

	}

	@Override
	protected void resetData(SQLiteDatabase db) {

		// Dropping and recreating the table erases every key.
		db.execSQL(SQL_DROP_TABLE);
		db.execSQL(SQL_CREATE_TABLE);

	}

	@Override
	protected void upgradeDatabase(SQLiteDatabase db, int oldVersion) {
	}

	@Override
	public void writeData(String key, byte[] data) {
		writeBytes(key, data);
	}

	@Override
	public void writeFloat(String key, Float value) {

		byte[] data = null;

		if (value != null) {
			// The buffer is big-endian, so the layout is fixed regardless of platform byte order.
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.putFloat(value.floatValue());
			data = buffer.array();
		}

		writeBytes(key, data);
	}

	@Override
	public void writeInt(String key, Integer value) {

		byte[] data = null;

		if (value != null) {
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.putInt(value.intValue());
			data = buffer.array();
		}

		writeBytes(key, data);

	}

	@Override
	public void writeObject(String key, Object object) {

		ByteArrayOutputStream byteArrayStream = null;
		ObjectOutputStream stream = null;
		byte[] data = null;

		if (object != null) {

			try {
				byteArrayStream = new ByteArrayOutputStream();
				stream = new ObjectOutputStream(byteArrayStream);
				stream.writeObject(object);
				// Flushing pushes the buffered stream header and object bytes into the array
				// before toByteArray copies it.
				stream.flush();
				data = byteArrayStream.toByteArray();
			} catch (Exception exception) {
				BFSDebug.e("BFSSimpleSecureDataStore.writeObject()", exception);
				// The value stored under the key, if any, is kept.
				return;
			} finally {

				if (stream != null) {
					try {
						stream.close();
					} catch (Exception exception) { /* ignore */ }
				}

				if (byteArrayStream != null) {
					try {
						byteArrayStream.close();
					} catch (Exception exception) { /* ignore */ }
				}

			}

		}

		// A null object leaves data null, so the key is deleted.
		writeData(key, data);

	}

	@Override
	public void writeString(String key, String value) {

		byte[] data = null;

		if (value != null) {

			try {
				// If encoding fails, data stays null and writeBytes deletes the key instead of
				// storing a value.
				data = value.getBytes(STRING_ENCODING);
			} catch (UnsupportedEncodingException exception) { /* ignore */ }

		}

		writeBytes(key, data);

	}

}
