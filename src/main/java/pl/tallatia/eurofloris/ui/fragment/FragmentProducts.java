/*
 * Shows in a grid the products of the category named by the "products_category" intent extra, read
 * through ProductJson. Tapping a cell opens ActivityOther on the PRODUCT screen with that Product
 * as an extra. When ProductJson reports no stored JSON, the grid gets no adapter and mProducts
 * stays null.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductJson;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.adapter.ProductAdapter;
import pl.tallatia.eurofloris.ui.util.OnBackClickedListener;
import pl.tallatia.euroflorist.R;

public class FragmentProducts extends FragmentBase implements OnBackClickedListener {
	private ArrayList<Product> mProducts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.ef_fragment_products, container, false);
		String category = getActivity().getIntent().getStringExtra("products_category");

		GridView gridView = (GridView) layout.findViewById(R.id.ef_fragment_products_gridview_items);
		
		ProductJson productJson = new ProductJson(getActivity());
		if(productJson.isJsonExist()) {
			// The two timestamps around the lookup log how long reading the category takes.
			SimpleLog.d(System.currentTimeMillis());
			mProducts = productJson.getProductsByCategory(category);
			SimpleLog.d(System.currentTimeMillis());
			gridView.setAdapter(new ProductAdapter(getActivity(), mProducts));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// position indexes mProducts directly because the same list backs the adapter.
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					SimpleLog.d(mProducts.get(position).getName());
					Intent intent = new Intent(getActivity(), ActivityOther.class);
					intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.PRODUCT);
					// FragmentProduct reads it back under the same key.
					intent.putExtra("product_object", mProducts.get(position));
			        startActivity(intent);
				}
			});
		}
		
		initializeOtherBackListener(this);
		return layout;
	}

	@Override
	public void onBackClicked() {
		getActivity().finish();
	}
}
