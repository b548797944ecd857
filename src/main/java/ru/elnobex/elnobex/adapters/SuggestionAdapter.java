package ru.elnobex.elnobex.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ru.elnobex.elnobex.conf.Config;
import ru.elnobex.elnobex.utils.XMLParser;

/**
 * Dropdown of server suggestions for the typed text. The names are shown; getAllUpdatedSuggestion
 * holds the matching id/name pairs in the same order.
 */
public class SuggestionAdapter extends ArrayAdapter<String> implements Filterable {
    private Activity context;
    private String seed;
    private int type, user;
    private List<SuggestGetSet> suggestions = new ArrayList<SuggestGetSet>();
    // One filter, so its answers arrive in the order they were asked for.
    private Filter filter;

    public SuggestionAdapter(Activity context, String seed, int type, int user) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        this.context = context;
        this.seed = seed;
        this.type = type;
        this.user = user;
        // The seed's suggestions are asked for at once, so the dropdown has them before anything is typed.
        getFilter().filter("");
    }

    public List<SuggestGetSet> getAllUpdatedSuggestion() {
        return suggestions;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new Filter() {
            // Runs on the filter's worker thread.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<SuggestGetSet> found = new ArrayList<SuggestGetSet>();
                try {
                    String url = new Config().getUrl(context.getSharedPreferences("setup", Context.MODE_PRIVATE), "getSuggest")
                            + "&type=" + type + "&user=" + user
                            + "&seed=" + URLEncoder.encode(seed, "UTF-8")
                            + "&text=" + URLEncoder.encode(constraint == null ? "" : constraint.toString(), "UTF-8");
                    XMLParser parser = new XMLParser();
                    Document doc = parser.getDomElement(parser.getXmlFromUrl(url));
                    // A failed request leaves the dropdown empty.
                    if (doc != null) {
                        NodeList nl = doc.getElementsByTagName("item");
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            found.add(new SuggestGetSet(parser.getValue(e, "id"), parser.getValue(e, "name")));
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list and the shown names change together, so a click position indexes both.
                suggestions = (List<SuggestGetSet>) results.values;
                setNotifyOnChange(false);
                clear();
                for (SuggestGetSet s : suggestions) {
                    add(s.getName());
                }
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
