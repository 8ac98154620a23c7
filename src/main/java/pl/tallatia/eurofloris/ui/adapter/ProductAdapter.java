/*
 * Builds each cell of the product grid from the ef_grid_item_flower layout and reuses recycled
 * views through a ViewHolder kept in the view's tag. For each position it first cancels any photo
 * download left on the reused cell and clears its image. It then either hides the content for a
 * null item, or fills in the name, gross price and id and starts a new DownloadImageTask for the
 * small photo URL. The task is stored on the holder, which is what lets the next reuse of the cell
 * cancel it.
 */
package pl.tallatia.eurofloris.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.euroflorist.R;

/**
 * Cells of the products grid, in list order, drawn like the home grid's: small photo, name and
 * price. A null product (an id missing from the catalog) gets an empty cell.
 */
public class ProductAdapter extends ArrayAdapter<Product> {

    private final LayoutInflater mInflater;

    public ProductAdapter(Context context, ArrayList<Product> products) {
        // The layout passed to the superclass is the one getView inflates. Because getView is
        // overridden, ArrayAdapter's own view creation is never used for these cells.
        super(context, R.layout.ef_grid_item_flower, products);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the grid's layout params
            // without adding the view; the grid adds it once getView returns.
            convertView = mInflater.inflate(R.layout.ef_grid_item_flower, parent, false);

            holder = new ViewHolder();
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ef_grid_item_flower_progressbar);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ef_grid_item_flower_imageview);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ef_grid_item_flower_linearlayout_item);
            holder.textViewName = (TextView) convertView.findViewById(R.id.ef_grid_item_flower_textview_name);
            holder.textViewPrice = (TextView) convertView.findViewById(R.id.ef_grid_item_flower_textview_price);
            holder.textViewProductId = (TextView) convertView.findViewById(R.id.ef_grid_item_flower_textview_product_id);

            // The holder in the tag is how the next call finds this view's children and its
            // running image task without looking them up again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled cell may still be loading the photo of the product it showed before.
        if (holder.imageTask != null) {
            holder.imageTask.cancel(true);
            holder.imageTask = null;
        }
        // Clearing the bitmap stops the previous product's photo from showing until the new
        // download finishes.
        holder.imageView.setImageBitmap(null);

        Product product = getItem(position);

        if (product == null) {
            holder.progressBar.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the cell's size, so an empty cell still holds its
            // place in the grid.
            holder.linearLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.textViewName.setText(product.getName());
            holder.textViewPrice.setText(product.getPriceBrutto(true));
            holder.textViewProductId.setText(product.getProductId());

            // Kept on the holder so that the next getView for this recycled view cancels it before
            // starting another.
            holder.imageTask = new DownloadImageTask(holder.progressBar, holder.linearLayout, holder.imageView, product.getPhotoUrlSmall());
            holder.imageTask.execute();
        }

        return convertView;
    }

    private static class ViewHolder {
        ProgressBar progressBar;
        ImageView imageView;
        LinearLayout linearLayout;
        TextView textViewName;
        TextView textViewPrice;
        TextView textViewProductId;
        DownloadImageTask imageTask;
    }
}
