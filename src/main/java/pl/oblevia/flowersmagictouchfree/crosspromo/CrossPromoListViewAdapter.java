/*
 * Builds list rows for promoted entries, each showing a title and an icon. Rows are recycled
 * through a ViewHolder kept in the view's tag. Remote icons go through the shared ImageLoader,
 * which CrossPromoLogic.initialize must have configured before any row is drawn.
 */
package pl.oblevia.flowersmagictouchfree.crosspromo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.oblevia.flowersmagictouchfree.R;

public class CrossPromoListViewAdapter extends ArrayAdapter<CrossPromoItem> {

    private Context context;

    public CrossPromoListViewAdapter(Context context, int resourceId,
                               List<CrossPromoItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }


    /* private view holder class */
    private class ViewHolder {
        ImageView imageView;
        TextView txtTitle;
        String url;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        CrossPromoItem rowItem = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated and its child views looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_list_item, null);
            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.title);
            holder.imageView = convertView.findViewById(R.id.iconField);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Every field is set on each call, because a recycled row still holds the previous entry's
        // values.
        holder.url = rowItem.url;
        holder.txtTitle.setText(rowItem.title);
        // A bundled drawable takes precedence; only entries without one are fetched, with the
        // hourglass shown while loading, on failure or for an empty address.
        if (rowItem.ico_local > 0) {
            holder.imageView.setImageResource(rowItem.ico_local);
        } else {
            ImageLoader.getInstance().displayImage(rowItem.ico_url, holder.imageView);
        }

        return convertView;
    }
}
