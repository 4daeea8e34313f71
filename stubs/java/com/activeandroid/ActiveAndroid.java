/*
 * Small working replacement of ActiveAndroid over android.database.sqlite: initialize(Context)
 * opens the one database "Application.db"; a model's table is created from its @Table and
 * @Column annotations on first use, with the row id in the column "Id". int and boolean columns
 * are INTEGER, Date columns INTEGER milliseconds, String columns TEXT.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {

	private static SQLiteDatabase database;
	private static final Set<Class<?>> createdTables = new HashSet<>();

	private ActiveAndroid() {
	}

	/**
	 * Opens the database anew on each call; the tables are checked again on their next use.
	 */
	public static synchronized void initialize(Context context) {
		database = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		createdTables.clear();
	}

	/**
	 * The database, with the table of the given model created if it is not there yet.
	 */
	public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
		if (!createdTables.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
					.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : getColumns(type)) {
				sql.append(", ").append(field.getAnnotation(Column.class).name())
						.append(field.getType() == String.class ? " TEXT" : " INTEGER");
			}
			database.execSQL(sql.append(')').toString());
			createdTables.add(type);
		}
		return database;
	}

	public static String getTableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	public static List<Field> getColumns(Class<?> type) {
		List<Field> columns = new ArrayList<>();
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				columns.add(field);
			}
		}
		return columns;
	}
}
