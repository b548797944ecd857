package ru.elnobex.elnobex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one row per document map, in list order, so callers can index their list by position.
 */
public class DocsAdapter extends BaseAdapter {
    private static final String[] DETAILS = {"dType", "sklad", "item", "place", "qtymv", "partiya"};
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public DocsAdapter(Activity host, ArrayList<HashMap<String, String>> docs) {
        activity = host;
        data = docs;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HashMap<String, String> doc = data.get(position);
        String title = doc.get("docNum");
        String info = doc.get("docInfo");
        if (info != null && !info.equals("")) {
            title += " " + info;
        }
        // Only the keys the row has and that are not empty are shown.
        StringBuilder details = new StringBuilder();
        for (String key : DETAILS) {
            String value = doc.get(key);
            if (value != null && !value.equals("")) {
                if (details.length() > 0) details.append("  ");
                details.append(value);
            }
        }
        ((TextView) vi.findViewById(android.R.id.text1)).setText(title);
        ((TextView) vi.findViewById(android.R.id.text2)).setText(details);
        return vi;
    }
}
