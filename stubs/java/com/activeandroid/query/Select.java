/*
 * Small working replacement of ActiveAndroid over android.database.sqlite: a query,
 * new Select().from(Model class).where(clause[, args]).orderBy(order).execute(). The clause and
 * order are SQL as written; values may be given as ? with args.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class Select {

	private Class<? extends Model> type;
	private String where;
	private String[] whereArgs;
	private String orderBy;

	public Select from(Class<? extends Model> type) {
		this.type = type;
		return this;
	}

	public Select where(String clause, Object... args) {
		where = clause;
		whereArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			whereArgs[i] = String.valueOf(args[i]);
		}
		return this;
	}

	public Select orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		List<T> result = new ArrayList<>();
		try (Cursor cursor = ActiveAndroid.getDatabase(type).query(ActiveAndroid.getTableName(type), null, where,
				whereArgs, null, null, orderBy)) {
			while (cursor.moveToNext()) {
				T model = (T) type.getDeclaredConstructor().newInstance();
				model.loadFromCursor(cursor);
				result.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
}
