/*
 * Loads the trimmed, non-blank lines of the schools.txt asset, decoded as UTF-8, as a list of
 * school names.
 */
package wu.han.demo.db;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the school names from the asset schools.txt, one per line.
 */
public class SchoolDao {

	private Context context;

	public SchoolDao(Context context) {
		this.context = context;
	}

	public ArrayList<String> querySchoolByCiId() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("schools.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					list.add(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
