package com.eltanix.bf_core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltanix.bf_core.debug.BFSDebug;

import java.security.MessageDigest;

/**
 * A data store that uses SQLite as the backing store. Its contents are verified against a stored hash;
 * if verification fails, the data is reset. This protects against data corruption rather than providing
 * real security, since a user with root access can read and change the database.
 */
public abstract class BFSSecureDataStore
{
	/**
	 * This is the "key" value of the single header row, which holds both the hash and the version.
	 */
	private static final String COLUMN_KEY         = "com.backlfipstudios.android.data.metadata";
	private static final int    CORE_DATABASE_VERSION = 1;
	private static final String TABLE_NAME       = "header";
	private static final String COLUMNS[]        = new String[] { "key", "st", "version" };
	
	private static final String SQL_CREATE_TABLE = String.format( "CREATE TABLE %s (%s TEXT, %s BLOB, %s INTEGER)",
	                                                              TABLE_NAME,
	                                                              COLUMNS[0],
	                                                              COLUMNS[1],
	                                                              COLUMNS[2] );
	
	protected DatabaseHelper mDatabaseHelper = null;
	protected SQLiteDatabase mDb = null;
	
	/**
	 * Subclasses set this on every write. flush() clears it after rehashing.
	 */
	protected boolean m_dirty = false;
	
	/**
	 * Read the hash that authenticates the store.
	 * @return The byte buffer representing the hash.
	 */
	private byte[] readHash()
	{
		byte[] bytes = null;
		Cursor cursor = null;
    	
    	try
    	{
	    	cursor = mDb.query( TABLE_NAME,
	    	                    COLUMNS,
	    	                    String.format( "%s = ?", COLUMNS[0] ),
	    	                    new String[] { COLUMN_KEY },
	    	                    null,
	    	                    null,
	    	                    null,
	    	                    null );
	    	                    
	    	if( cursor != null && cursor.moveToNext() )
	    	{
		    	// Column 1 is "st", the stored hash. It is null when the header row exists but no
		    	// hash was ever written.
		    	bytes = cursor.getBlob( 1 );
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
	 * Read back the database version from the header.
	 * @return The version of the database as an integer, or null if never set.
	 */
	private Integer readVersion()
	{
		Integer version = null;
		Cursor cursor = null;
    	
    	try
    	{
	    	cursor = mDb.query( TABLE_NAME,
	    	                    COLUMNS,
	    	                    String.format( "%s = ?", COLUMNS[0] ),
	    	                    new String[] { COLUMN_KEY },
	    	                    null,
	    	                    null,
	    	                    null,
	    	                    null );
	    	                    
	    	if( cursor != null && cursor.moveToNext() )
	    	{
		    	version = new Integer( cursor.getInt( 2 ) );
	    	}
    	}
		finally
		{
    		if( cursor != null )
    		{
    			cursor.close();
    		}
    	}
    	
    	return version;
	}
	
	/**
	 * Update the hash that authenticates the store.
	 */
	private void updateHash() 
	{
		writeHash( generateHash() );
	}
	
	/**
	 * Verify the data store is still authentic by checking the hashed value.
	 * @return 'true' if authenticated, 'false' otherwise.
	 */
	private boolean verifyHash()
	{
		boolean result = true;
		
		try
		{
			final byte[] storedHash = readHash();
			
			// A missing hash, as on a fresh database, counts as verified.
			if( storedHash != null )
			{
				final byte[] computedHash = generateHash();
				
				// isEqual also returns false when computedHash is null, so a failed hash
				// computation resets the data.
				if( MessageDigest.isEqual( storedHash, computedHash ) == false )
				{
					// Didn't match; the stored data can't be trusted.
					BFSDebug.w( "BFSSecureDataStore.verifyHash(): Verification failed, nuking data." );
					result = false;
				}
			}
		}
		catch ( SQLException e )
		{
			// An SQL error leaves result true, so the data is kept rather than reset.
			BFSDebug.e( "BFSSecureDataStore.verifyHash()" );
		}
		
		return result;
	}
	
	/**
	 * Write the given hash to the datastore.
	 * @param hash The hash to write to the datastore.
	 */
	private void writeHash( byte[] hash )
	{
    	final ContentValues values = new ContentValues();
		values.put( COLUMNS[0], COLUMN_KEY );
		values.put( COLUMNS[1], hash );
		
		// There is no where clause, so every header row is updated and only one row is kept. The
		// key is set so that a row created by the insert can be found by readHash and readVersion.
		if( mDb.update( TABLE_NAME, values, null, null ) <= 0 )
		{
			mDb.insert( TABLE_NAME, null, values );
		}
	}
	
	/**
	 * Write a version to the header.
	 * @param version The version to write.
	 */
	private void writeVersion( int version )
	{
    	final ContentValues values = new ContentValues();
		values.put( COLUMNS[0], COLUMN_KEY );
		// Only the version column is set, so an update keeps the stored hash.
		values.put( COLUMNS[2], version );
		
		if( mDb.update( TABLE_NAME, values, null, null ) <= 0 )
		{
			mDb.insert( TABLE_NAME, null, values );
		}
	}
	
	/**
	 * Create a new data store with the given name in the application's private data storage.
	 * @param name The name of the data store.
	 */
    public BFSSecureDataStore( Context context, String name )
    {
    	mDatabaseHelper = new DatabaseHelper( context, name );
    	// On first open this runs DatabaseHelper.onCreate, which creates the header table and the
    	// subclass tables.
    	mDb    = mDatabaseHelper.getWritableDatabase();
    	
		// Verification comes before reading the version, so an upgrade never runs on data that
		// failed its check.
		if( verifyHash() )
		{
			// The data store checks out ok. Check for an upgrade.
			final Integer i = readVersion();
			
			// A null version means there is no header row yet, as on a fresh database, so no
			// upgrade runs.
			if( i != null && i.intValue() != getDatabaseVersion() )
			{
				upgradeDatabase( mDb, i );
			}
		}
		else
		{
			// The data store didn't validate, so reset it.
			resetData( mDb );
		}
		
		// This is always written, so the header row exists after construction.
		writeVersion( getDatabaseVersion() );
    }

    /**
     * Checks the integrity of the database and resets the data if necessary.
     */
    public void checkIntegrity()
    {
		// This compares against the last flushed hash. Writes made since the last flush() make it
		// fail and reset the data, so flush() first.
		if( verifyHash() == false )
		{
			// The data store didn't validate, so we should nuke it.
			resetData( mDb );
		}
    }    
    
    /**
     * Close the datastore. Any pending changes are flushed first.
     */
    public void close()
    {
    	// Flush before closing so the hash is written while the database is still open.
    	flush();    	
    	mDatabaseHelper.close();
    }
    
    /**
     * Update the stored hash if there are pending changes.
     */
    public void flush()
    {
    	if( m_dirty )
    	{
    		updateHash();
    		m_dirty = false;
    	}
    }
    
    /**
     * Read back raw bytes from the datastore.
     * @param key The key for the value you're trying to load.
     * @return The bytes, or null if they weren't found.
     */
    public abstract byte[] readData( String key );
	
	/**
	 * Read back a float from the data store.
	 * @param key The key of the float.
	 * @return The value of the float, or null if it wasn't found.
	 */
	public abstract Float readFloat( String key );
		
	/**
	 * Read back an integer from the data store.
	 * @param key The key of the integer.
	 * @return The value of the integer, or null if it wasn't found.
	 */
	public abstract Integer readInt( String key );
	
	/**
	 * Read back a serializable object from the data store.
	 * @param key The key for the object.
	 * @return The serializable object with the given key, or null if it wasn't found.
	 */
	public abstract Object readObject( String key );
	
	/**
	 * Read back a string from the data store.
	 * @param key The key of the string.
	 * @return The value of the string, or null if it wasn't found.
	 */
	public abstract String readString( String key );
	
	/**
	 * Write a byte buffer to the data store.
	 * @param key The key for the data.
	 * @param data The data to write.
	 */
	public abstract void writeData( String key, byte[] data );
	
	/**
	 * Write a float to the data store.
	 * @param key The key for the value.
	 * @param f The value of the float to write.
	 */
	public abstract void writeFloat( String key, Float f );
	
	/**
	 * Write an integer to the data store.
	 * @param key The key for the integer.
	 * @param i The integer to write.
	 */
	public abstract void writeInt( String key, Integer i );
	
	/**
	 * Write a serializable object to the data store.
	 * @param key The key for the object.
	 * @param data The object to write.
	 */
	public abstract void writeObject( String key, Object data );
	
	/**
	 * Write a string to the data store.
	 * @param key The key for the string.
	 * @param s The string to write.
	 */
	public abstract void writeString( String key, String s );
	
	/**
	 * Create all of the tables needed for this data store. Called when the database is created.
	 * @param db The database to create the tables for.
	 */
	protected abstract void createTables( SQLiteDatabase db );
	
	/**
	 * Generate a hash for the current data store to use in verification.
	 * @return The hash generated from the data store.
	 */
	protected abstract byte[] generateHash();
	
	/**
	 * Get the version of the database.
	 * @return The version of the database.
	 */
	protected abstract int getDatabaseVersion();
			
	/**
	 * If something goes wrong with this data store, we should reset the data to nothing.
	 */
	protected abstract void resetData( SQLiteDatabase db );
	
	/**
	 * Upgrade the database to the current version from the given version.
	 * @param db The database to upgrade.
	 * @param from The version to upgrade from.
	 */
	protected abstract void upgradeDatabase( SQLiteDatabase db, int from );
	
	/**
	 * Database helper using the android SQLiteOpenHelper as the back end.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Helper constructor
		 * @param name The name of the data store.
		 */
		public DatabaseHelper( Context context, String name )
		{
			// This runs inside the outer constructor, before any subclass constructor body.
			// getDatabaseVersion() therefore must not depend on subclass instance fields.
			super( context, name, null, getDatabaseVersion() );
		}
		
		/**
		 * Called on create of the initial database
		 */
		@Override
		public void onCreate( SQLiteDatabase db )
		{
			// The header table is created first, then the subclass tables.
			db.execSQL( SQL_CREATE_TABLE );
			
			createTables( db );
		}
		
		/**
		 * Upgrades are handled by the store's constructor, not here.
		 * @param db The database to upgrade
		 */
		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
		{
		}
	}
}
