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

/**
 * A secure data store whose values are stored under a key and a group.
 * See the note on BFSSecureDataStore regarding security.
 */
public class BFSGroupedSecureDataStore extends BFSSecureDataStore
{
	/**
	 * Every overload without a group argument uses this group, so readX(key) and readX(key,
	 * "_____null") address the same row.
	 */
	private static final String NULL_GROUP              = "_____null";
	
	private static final int    DATABASE_VERSION        = 1;
	private static final String TABLE_NAME              = "properties";
	/**
	 * The cursors read the blob by index 2, so "data" must stay the third column.
	 */
	private static final String COLUMNS[]               = new String[] {"keygroup", "keyname", "data"};
	private static final String INDECES[]               = new String[] {"group_index", "key_index"};
	
	private static final String STRING_ENCODING         = "UTF-8";
	
	private static final String SQL_CREATE_TABLE        = String.format( "CREATE TABLE %s (%s TEXT, %s TEXT, %s BLOB)",
	                                                                     TABLE_NAME,
	                                                                     COLUMNS[0],
	                                                                     COLUMNS[1],
	                                                                     COLUMNS[2] );
	                                                                      
	private static final String SQL_DROP_TABLE          = String.format( "DROP TABLE IF EXISTS %s",
	                                                                     TABLE_NAME );
	 
	private static final String SQL_CREATE_GROUP_INDEX  = String.format( "CREATE INDEX %s ON %s (%s)",
	                                                                     INDECES[0],
	                                                                     TABLE_NAME,
	                                                                     COLUMNS[0] );

	private static final String SQL_CREATE_KEY_INDEX    = String.format( "CREATE INDEX %s ON %s (%s)",
	                                                                     INDECES[1],
	                                                                     TABLE_NAME,
	                                                                     COLUMNS[1] );
	                                                                     
	private static final String SQL_DROP_GROUP_INDEX    = String.format( "DROP INDEX IF EXISTS %s",
	                                                                     INDECES[0] );
	                                                                             
	private static final String SQL_DROP_KEY_INDEX      = String.format( "DROP INDEX IF EXISTS %s",
	                                                                     INDECES[1] );
	
	/**
	 * Create a new data store with the given name in the application's private data storage.
	 * @param name The name of the data store.
	 */
    public BFSGroupedSecureDataStore( Context context, String name )
    {
    	super( context, name );
    }
    
    /**
     * Read the raw bytes from the datastore.
     * @param key The key to read from the datastore.
     * @param group The group of the key.
     * @return The bytes if found, null if not.
     */
    private byte[] readBytes( String key, String group )
    {
    	byte[] bytes = null;
    	Cursor cursor = null;
    	
    	try
    	{
	    	// The table has no unique constraint. writeBytes keeps at most one row per group and
	    	// key, and only the first matching row is read here.
	    	cursor = mDb.query( TABLE_NAME,
	    	                    COLUMNS,
	    	                    String.format( "%s = ? AND %s = ?",
	    	                                   COLUMNS[0],
	    	                                   COLUMNS[1] ),
	    	                    new String[] { group, key },
	    	                    null,
	    	                    null,
	    	                    null,
	    	                    null );
	    	                    
	    	if( cursor != null && cursor.moveToNext() )
	    	{
		    	bytes = cursor.getBlob( 2 );
	    	}
    	}
		finally
		{
    		if( cursor != null )
    		{
    			cursor.close();
    		}
    	}
    	
    	return bytes;
    }
    
    /**
     * Write raw bytes to the datastore, or delete the entry if the bytes are null.
     * @param key The key to write.
     * @param group The group of the key.
     * @param bytes The bytes to write, or null to delete.
     */
	private void writeBytes( String key, String group, byte[] bytes )
	{
		// A null value deletes the row instead of storing NULL, so the data column never holds
		// NULL and generateHash can take every blob's length.
		if( bytes != null )
		{
	    	final ContentValues values = new ContentValues();
	    	values.put( COLUMNS[2], bytes );
	    	
	    	// Update first and insert only when no row matched, which keeps a single row per group
	    	// and key.
	    	if( mDb.update( TABLE_NAME,
	    	                values,
	    	                String.format( "%s = ? AND %s = ?",
	    	                               COLUMNS[0],
	    	                               COLUMNS[1] ),
	    	                new String[] { group, key } ) <= 0 )
	    	{
	    		// Group and key are needed only for the insert; the update leaves them unchanged.
	    		values.put( COLUMNS[0], group );
	    		values.put( COLUMNS[1], key );
	    		
	    		mDb.insert( TABLE_NAME, null, values );
	    	}
		}
		else
		{
    		mDb.delete( TABLE_NAME,
    		            String.format( "%s = ? AND %s = ?",
    		                           COLUMNS[0], 
    		                           COLUMNS[1] ),
    		            new String[] { group, key } );
		}
		
		// The stored hash is now stale until flush() or close() recomputes it.
		m_dirty = true;
	}

	@Override
	protected void createTables( SQLiteDatabase db )
	{
		db.execSQL( SQL_CREATE_TABLE );
		db.execSQL( SQL_CREATE_KEY_INDEX );
		db.execSQL( SQL_CREATE_GROUP_INDEX );
	}
	
	/**
	 * Hash all stored data, ordered by group and key.
	 */
	@Override
	protected byte[] generateHash() 
	{
		byte[] hash  = null;
		Cursor cursor = null;
		
		try
		{
			MessageDigest md = MessageDigest.getInstance( "SHA-1" );
			
			// Sorting by group then key makes the hash independent of insertion order. Only the
			// data blobs feed the digest, so group and key names count only through that order.
			cursor = mDb.query( TABLE_NAME,
					            COLUMNS,
					            null,
					            null,
					            null,
					            null,
					            String.format( "%s, %s", COLUMNS[0], COLUMNS[1] ),
					            null );
					            
			if( cursor != null )
			{
				byte[] bytes;
				
				while( cursor.moveToNext() )
				{
					bytes = cursor.getBlob( 2 );
					md.update( bytes, 0, bytes.length );
				}
			}
			
			// With no rows this is the SHA-1 of empty input, which is still non-null.
			hash = md.digest();
		}
		catch ( NoSuchAlgorithmException e )
		{
			// On this path null is returned, and verifyHash treats that as a mismatch whenever a
			// hash is stored.
			BFSDebug.e( "BFSSecureDataStore.updateHash()" );
		}
		finally
		{
			if( cursor != null )
			{
				cursor.close();
			}
		}
		
		return hash;
	}
	
	@Override
	protected int getDatabaseVersion()
	{
		return DATABASE_VERSION;
	}

	@Override
	public byte[] readData( String key )
	{
		return readData( key,  NULL_GROUP );
	}
	
	/**
	 * Read back raw bytes from the datastore.
	 * @param key The key for the value you're trying to load.
	 * @param group The group for the value you're trying to load.
	 */
	public byte[] readData( String key, String group )
	{
		return readBytes( key, group );
	}
    
	// Floats
	
	/**
	 * Read back a float from the data store.
	 * @param key The key of the float.
	 * @return The value of the float, or null if it wasn't found.
	 */
	@Override
	public Float readFloat( String key )
	{
		return readFloat( key, NULL_GROUP );
	}
	
	/**
	 * Read back a float from the data store.
	 * @param key The key of the float.
	 * @param group The group for the value you're trying to load
	 * @return The value of the float, or null if it wasn't found.
	 */
	public Float readFloat( String key, String group )
	{
		Float f = null;
		byte[] bytes = readBytes( key, group );
		
		if( bytes != null )
		{
			// The layout is 4 bytes big-endian, matching writeFloat. A blob longer than 4 bytes
			// overflows the buffer and throws. A shorter blob leaves the remaining bytes zero.
			final ByteBuffer buffer = ByteBuffer.allocate( 4 );
			buffer.put( bytes );
			buffer.rewind();
			
			f = new Float( buffer.getFloat() );
		}
		
		return f;
	}
	
	// Integers
	
	/**
	 * Read back an integer from the data store.
	 * @param key The key of the integer.
	 * @return The value of the integer, or null if it wasn't found.
	 */
	@Override
	public Integer readInt( String key )
	{
		return readInt( key, NULL_GROUP );
	}
	
	/**
	 * Read back an integer from the data store.
	 * @param key The key of the integer.
	 * @param group The group for the value you're trying to load.
	 * @return The value of the integer, or null if it wasn't found.
	 */
	public Integer readInt( String key, String group )
	{
		Integer i = null;
		byte[] bytes = readBytes( key, group );
		
		if( bytes != null )
		{
			// This uses the same layout as writeInt, so 1 is stored as 00 00 00 01.
			final ByteBuffer buffer = ByteBuffer.allocate( 4 );
			buffer.put( bytes );
			buffer.rewind();
			
			i = new Integer( buffer.getInt() );
		}
		
		return i;
	}
		
	// Objects
	
	/**
	 * Read back a serializable object from the data store.
	 * @param key The key for the object.
	 * @return The serializable object with the given key, or null if it wasn't found.
	 */
	@Override
	public Object readObject( String key )
	{
		return readObject( key, NULL_GROUP );
	}
	
	/**
	 * Read back a serializable object from the data store.
	 * @param key The key for the object.
	 * @param group The group for the objecet.
	 * @return The serializable object with the given key, or null if it wasn't found.
	 */
	public Object readObject( String key, String group )
	{
		Object   o = null;
	    ObjectInputStream ois = null;
	    ByteArrayInputStream bais = null;
	    
	    try
	    {
	        byte[] bytes = readData( key, group );
	        
	        if( bytes != null )
	        {
	        	bais = new ByteArrayInputStream( bytes );
	        	ois  = new ObjectInputStream( bais );
	        	o    = ois.readObject();
	        }
	    }
	    catch( Exception e )
	    {
	    	// Any failure, such as a missing class or a blob that is not a serialized object, is
	    	// logged and yields null, the same as a missing key.
	    	BFSDebug.e( "BFSGroupedSecureDataStore.readObject()", e );
	    }
	    finally
	    {
	    	if( ois != null )
	    	{
	    		try
	    		{
	    			ois.close();
	    		}
	    		catch( Exception e2 )
	    		{
	    		}
	    	}

	    	if( bais != null )
	    	{
	    		try
	    		{
	    			bais.close();
	    		}
	    		catch( Exception e2 )
	    		{
	    		}
	    	}
	    }
	    
	    return o;
	}
	
	// Strings
	
	/**
	 * Read back a string from the data store.
	 * @param key The key of the string.
	 * @return The value of the string, or null if it wasn't found.
	 */
	@Override
	public String readString( String key )
	{
		return readString( key, NULL_GROUP );
	}
	
	/**
	 * Read back a string from the data store.
	 * @param key The key of the string.
	 * @param group The group for the value you're trying to load.
	 * @return The value of the string, or null if it wasn't found.
	 */
	public String readString( String key, String group )
	{
		String s = null;
		byte[] bytes = readBytes( key, group );
		
		if( bytes != null )
		{
			try
			{
				// writeString stores UTF-8. On an encoding failure null is returned, as if the key
				// were missing.
				s = new String( bytes, STRING_ENCODING );
			}
			catch( UnsupportedEncodingException e )
			{
			}
		}
		
		return s;
	}
	
	/**
	 * Drop and recreate the table and its indexes.
	 */
	@Override
	protected void resetData( SQLiteDatabase db )
	{
		// In SQLite, dropping a table also drops its indexes, so IF EXISTS keeps the next two
		// statements from failing. Only this table is reset; the header table with the stored hash
		// is left as it is.
		db.execSQL( SQL_DROP_TABLE );
		db.execSQL( SQL_DROP_KEY_INDEX );
		db.execSQL( SQL_DROP_GROUP_INDEX );
		db.execSQL( SQL_CREATE_TABLE );
		db.execSQL( SQL_CREATE_KEY_INDEX );
		db.execSQL( SQL_CREATE_GROUP_INDEX );
	}

	/**
	 * The base constructor calls this only when the header version differs from DATABASE_VERSION.
	 */
	@Override
	protected void upgradeDatabase( SQLiteDatabase db, int version )
	{
	}
	
	/**
	 * Write a byte buffer to the data store.
	 * @param key The key for the data.
	 * @param group The group for the data.
	 * @param data The data to write.
	 */
	public void writeData( String key, String group, byte[] data )
	{
		// Null data deletes the entry.
		writeBytes( key, group, data );
	}
	
	/**
	 * Write a byte buffer to the data store.
	 * @param key The key for the data.
	 * @param data The data to write.
	 */
	@Override
	public void writeData( String key, byte[] data )
	{
		writeData( key, NULL_GROUP, data );
	}
	
	/**
	 * Write a float to the data store.
	 * @param key The key for the value.
	 * @param f The value of the float to write.
	 */
	@Override
	public void writeFloat( String key, Float f )
	{
		writeFloat( key, NULL_GROUP, f );
	}
	
	/**
	 * Write a float to the data store.
	 * @param key The key for the float.
	 * @param group The group for the float.
	 * @param f The float to write.
	 */
	public void writeFloat( String key, String group, Float f )
	{
		byte[] bytes = null;
		
		if( f != null )
		{
			// ByteBuffer defaults to big-endian. A null float leaves bytes null and deletes the
			// entry.
			final ByteBuffer buffer = ByteBuffer.allocate( 4 );
			buffer.putFloat( f );
			
			bytes = buffer.array();
		}
		
		writeBytes( key, group, bytes );
	}

	/**
	 * Write an integer to the data store.
	 * @param key The key for the integer.
	 * @param i The integer to write.
	 */
	@Override
	public void writeInt( String key, Integer i )
	{
		writeInt( key, NULL_GROUP, i );
	}
	
	/**
	 * Write an integer to the data store.
	 * @param key The key for the integer.
	 * @param group The group for the integer.
	 * @param i The integer to write.
	 */
	public void writeInt( String key, String group, Integer i )
	{
		byte[] bytes = null;
		
		if( i != null )
		{
			final ByteBuffer buffer = ByteBuffer.allocate( 4 );
			buffer.putInt( i );
			
			bytes = buffer.array();
		}
		
		writeBytes( key, group, bytes );
	}
	
	/**
	 * Write a serializable object to the data store.
	 * @param key The key for the object.
	 * @param data The object to write.
	 */
	@Override
	public void writeObject( String key, Object data )
	{
		writeObject( key, NULL_GROUP, data );
	}
	
	/**
	 * Write a serializable object to the data store.
	 * @param key The key for the object.
	 * @param group The group for the object.
	 * @param data The object to write.
	 */
	public void writeObject( String key, String group, Object data )
	{
		ByteArrayOutputStream baos = null;
	    ObjectOutputStream oos = null;
	    
	    try
	    {
	    	baos = new ByteArrayOutputStream();
	    	oos  = new ObjectOutputStream( baos );
	    	
	    	oos.writeObject( data );
	    	// Flush before toByteArray so buffered serializer output reaches the array. A null
	    	// object is serialized as a null reference, so a row is stored and readObject returns
	    	// null for it. A non-serializable object is logged and nothing is written.
	    	oos.flush();
	    	writeData( key, group, baos.toByteArray() );
	    }
	    catch( Exception e )
	    {
	    	BFSDebug.e( "BFSGroupedSecureDataStore.writeObject()", e );
	    }
	    finally
	    {    	
	    	if( oos != null )
	    	{
	    		try
	    		{
	    			oos.close();
	    		}
	    		catch( Exception e2 )
	    		{
	    		}
	    	}
	    	
	    	if( baos != null )
	    	{
	    		try
	    		{
	    			baos.close();
	    		}
	    		catch( Exception e2 )
	    		{
	    		}
	    	}
	    }
	}
	
	// Strings
	
	/**
	 * Write a string to the data store.
	 * @param key The key for the string.
	 * @param s The string to write.
	 */
	@Override
	public void writeString( String key, String s )
	{
		writeString( key, NULL_GROUP, s );
	}
	
	/**
	 * Write a string to the data store.
	 * @param key The key for the string.
	 * @param group The group for the string.
	 * @param s The string to write.
	 */
	public void writeString( String key, String group, String s )
	{
		byte[] bytes = null;
		
		if( s != null )
		{
			try
			{
				// A null string or an encoding failure leaves bytes null, which deletes the entry.
				bytes = s.getBytes( STRING_ENCODING );
			}
			catch( UnsupportedEncodingException e )
			{
			}
		}
		
		writeBytes( key, group, bytes );
	}
}
