/*
 * Builds the main menu screen: a banner image driven by a background task, two collapsible lists
 * of categories and occasions, and a two-column grid of main products. onCreateView finds the
 * views, starts BannerTask and, when ProductJson reports existing data, fills the lists and the
 * grid. BannerTask loads the banner list, downloads the banner images, records the first banner as
 * current and starts a BannerAnimation from index 1. onPause, onResume and onDestroy stop and
 * restart that animation through the mAnimate flag. Clicks on list rows, grid cells and the banner
 * open ActivityOther with extras naming either a product list or a single product.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.util.Log;
import pl.tallatia.eurofloris.type.Banner;
import pl.tallatia.eurofloris.type.BannerJson;
import pl.tallatia.eurofloris.type.Product;
import pl.tallatia.eurofloris.type.ProductJson;
import pl.tallatia.eurofloris.type.ProductListItem;
import pl.tallatia.eurofloris.ui.activity.ActivityMenu;
import pl.tallatia.eurofloris.ui.activity.ActivityOther;
import pl.tallatia.eurofloris.ui.adapter.DownloadBannersImagesTask;
import pl.tallatia.eurofloris.ui.adapter.DownloadImageTask;
import pl.tallatia.eurofloris.ui.util.BannerAnimation;
import pl.tallatia.euroflorist.R;

public class FragmentMenu extends FragmentBase {

    /**
     * Clickable headers; a click shows or hides the matching list container below them.
     */
    private RelativeLayout mRelativeLayoutFlowers;
    private RelativeLayout mRelativeLayoutOccasions;
    private LinearLayout mLinearLayoutForFlowers;
    private LinearLayout mLinearLayoutForOccasions;

    /**
     * Filled only when product JSON exists; otherwise they stay null, and the banner click handler
     * checks mFlowers for that.
     */
    private ArrayList<ProductListItem> mFlowers;
    private ArrayList<ProductListItem> mOccasions;

    /**
     * Container for the product grid; initializeGridViewLayout appends one inflated row per two
     * products.
     */
    private LinearLayout mLinearLayoutGrid;

    /**
     * These arrows switch between strzalka_biala and strzalka_biala_obrot as their lists are
     * hidden or shown.
     */
    private ImageView mLinearLayoutForFlowersImageViewArrow;
    private ImageView mLinearLayoutForOccasionsImageViewArrow;

    //banner
    private ImageView mImageViewBanner;
    private ProgressBar mProgressBarBanner;
    /**
     * Stays null until BannerTask receives a non-empty banner list; banner clicks and the restart
     * in onResume both depend on it.
     */
    private BannerJson mBannerJson = null;
    private ProductJson mProductJson;
    /**
     * Static, so it is shared by every instance of this fragment and reachable through the public
     * static accessors.
     */
    private static Banner mActualBanner;
    private BannerAnimation bannerAnimation = null;
    /**
     * Kept in a field so onDestroy can cancel it if the screen goes away before the banners
     * arrive.
     */
    private BannerTask bannerTask = null;


    /**
     * Both start false, matching initializeViewWithItems, which sets each list container to GONE.
     */
    private boolean mVisibleFlowers = false;
    private boolean mVisibleOccasions = false;
    /**
     * True while the banner animation should be running; set false only when onPause or onDestroy
     * actually stopped an animation.
     */
    private boolean mAnimate = true;

    @Deprecated
    private Animation mAnimationSlideDown;
    @Deprecated
    private Animation mAnimationSlideUp;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ef_fragment_main, container, false);
        ((ActivityMenu) getActivity()).setActualFragment(this);
        // Rebuilds the options menu now that this fragment is the active one.
        getActivity().supportInvalidateOptionsMenu();

        mAnimationSlideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
        mAnimationSlideUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_up);

        //flowers grid
        mLinearLayoutGrid = (LinearLayout) root.findViewById(R.id.ef_fragment_main_linearlayout_for_grid);

        //banner
        mProgressBarBanner = (ProgressBar) root.findViewById(R.id.ef_fragment_main_progressbar_main);
        mImageViewBanner = (ImageView) root.findViewById(R.id.ef_fragment_main_imageview_banner);
        // The banner uses the same listener as the two headers; the listener tells them apart by
        // view identity.
        mImageViewBanner.setOnClickListener(mOnClickListener);


        // Reset on each new view, so the first onResume after creation does not start a second
        // animation.
        mAnimate = true;
        bannerTask = new BannerTask(mProgressBarBanner, mImageViewBanner);
        bannerTask.execute();

        mRelativeLayoutFlowers = (RelativeLayout) root.findViewById(R.id.ef_fragment_main_relativelayout_flowers);
        mRelativeLayoutOccasions= (RelativeLayout) root.findViewById(R.id.ef_fragment_main_relativelayout_occasions);

        mLinearLayoutForFlowersImageViewArrow = (ImageView) root.findViewById(R.id.ef_fragment_main_imageview_flowers_arrow);
        mLinearLayoutForOccasionsImageViewArrow = (ImageView) root.findViewById(R.id.ef_fragment_main_imageview_occasions_arrow);

        mRelativeLayoutFlowers.setOnClickListener(mOnClickListener);
        mRelativeLayoutOccasions.setOnClickListener(mOnClickListener);


        mLinearLayoutForFlowers = (LinearLayout) root.findViewById(R.id.ef_fragment_main_linearlayout_for_flowers);
        mLinearLayoutForOccasions = (LinearLayout) root.findViewById(R.id.ef_fragment_main_linearlayout_for_occasions);

        mProductJson = new ProductJson(getActivity());

        // Without the JSON both lists and the grid stay empty, and mFlowers and mOccasions remain
        // null.
        if(mProductJson.isJsonExist()) {
            mOccasions = mProductJson.getTitlesSorted("occasions");
            mFlowers = mProductJson.getTitlesSorted("categories");

            // The boolean picks which arrow drawable the first row gets, so the two lists
            // alternate colours in opposite order.
            initializeViewWithItems(mLinearLayoutForFlowers, mFlowers, true);
            initializeViewWithItems(mLinearLayoutForOccasions, mOccasions, false);

            ArrayList<Product> products = mProductJson.getMainProducts();
            SimpleLog.d("products size " + products.size());
            initializeGridViewLayout(products);
        }


        return root;
    }

    @Override
    public void onResume() {
        // Only restarts when onPause actually stopped a running animation. On first creation
        // mAnimate is true, so the animation started by BannerTask is not duplicated. The restart
        // begins at index 0 and needs mBannerJson, which stays null if no banners were loaded.
        // The banner images are fetched again, as the cache may have dropped some of them.
        if(!mAnimate) {
            mAnimate = true;
            for(Banner banner : mBannerJson.getBanners())
                new DownloadBannersImagesTask(null, null, banner.getUrl(), false).execute();
            bannerAnimation = new BannerAnimation(0, mImageViewBanner, mBannerJson, getActivity());
            bannerAnimation.execute();
        }
        super.onResume();
    }

    /**
     * Builds the BannerJson off the main thread; onPostExecute then runs on the main thread, where
     * it is safe to touch the views.
     */
    private class BannerTask extends AsyncTask<Void, Void, BannerJson> {

        private final ProgressBar progressBar;
        private final ImageView imageView;

        public BannerTask(ProgressBar progressBar, ImageView imageView) {
            this.progressBar = progressBar;
            this.imageView = imageView;
        }

        @Override
        protected BannerJson doInBackground(Void... param) {
            return new BannerJson(getActivity());
        }

        @Override
        protected void onPostExecute(BannerJson bannerJson) {
           Log.e("json size", ": " + bannerJson.getBanners().size());
           // An empty list leaves mBannerJson and bannerAnimation null. As a result, onPause never
           // clears mAnimate, and onResume never attempts a restart.
           if (bannerJson.getBanners().size() > 0) {
                mBannerJson = bannerJson;

                ArrayList<Banner> banners = bannerJson.getBanners();
                // Only the first download gets the progress bar and banner view; the remaining
                // banners are downloaded with null views and false.
                DownloadBannersImagesTask bannersImagesTask =
                        new DownloadBannersImagesTask(mProgressBarBanner, mImageViewBanner, banners.get(0).getUrl(), true);
                bannersImagesTask.execute();

                // Makes the first banner the current one, so a click before the animation moves on
                // resolves to it.
                FragmentMenu.setActualBanner(banners.get(0));

                 if(bannerJson.getBanners().size() > 1){
                    for(int i = 1; i<banners.size(); i++) {

                        Log.e("json size", ": " + bannerJson.getBanners().get(i).getType());
                        DownloadBannersImagesTask imagesTask =
                                new DownloadBannersImagesTask(null, null, banners.get(i).getUrl(), false);
                        imagesTask.execute();
                    }
                }
                // Starts at index 1 because index 0 was just put on screen by the download above;
                // onResume instead restarts from 0.
                bannerAnimation = new BannerAnimation(1, mImageViewBanner, mBannerJson, getActivity());
                bannerAnimation.execute();
            }
        }
    }

    /**
     * Each row holds two products; an odd last product gets an empty second slot. The extra i++
     * inside the body, plus the loop's own, advances by two per row. Example with 5 products: rows
     * (0,1), (2,3) and (4, empty), giving 3 rows.
     */
    private void initializeGridViewLayout(ArrayList<Product> products) {

        // each row holds two products; an odd last product gets an empty second slot
        for (int i = 0; i < products.size(); i++) {

            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View viewItem = li.inflate(R.layout.ef_view_products, null);

            View viewFirst = viewItem.findViewById(R.id.ef_view_products_first);
            View viewSecond = viewItem.findViewById(R.id.ef_view_products_second);

            initializeGridViewLayoutItem(viewFirst, products.get(i));

            i++;
            // After the inner increment, i equals products.size() only when the row's first
            // product was the last one.
            if (i >= products.size()) {
                initializeGridViewLayoutItem(viewSecond, null);
            } else {
                initializeGridViewLayoutItem(viewSecond, products.get(i));
            }

            mLinearLayoutGrid.addView(viewItem);
        }
    }

    /**
     * Fills one grid cell from a product, or blanks the cell when product is null.
     */
    private void initializeGridViewLayoutItem(View gridView, Product product) {

        ProgressBar progressBar = (ProgressBar) gridView.findViewById(R.id.ef_grid_item_flower_progressbar);
        ImageView imageView = (ImageView) gridView.findViewById(R.id.ef_grid_item_flower_imageview);
        LinearLayout linearLayout = (LinearLayout) gridView.findViewById(R.id.ef_grid_item_flower_linearlayout_item);
        TextView textViewName = (TextView) gridView.findViewById(R.id.ef_grid_item_flower_textview_name);
        TextView textViewPrice = (TextView) gridView.findViewById(R.id.ef_grid_item_flower_textview_price);
        TextView textViewProductId = (TextView) gridView.findViewById(R.id.ef_grid_item_flower_textview_product_id);

        if (product == null) {
            progressBar.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the empty cell's space, so the lone product stays
            // in its column.
            linearLayout.setVisibility(View.INVISIBLE);
        } else {
            textViewName.setText(product.getName());
            textViewPrice.setText(product.getPriceBrutto(true));
            // The id is kept in the cell's TextView; the click handler reads it back from there to
            // look the product up again.
            textViewProductId.setText(product.getProductId());
            String url = product.getPhotoUrlSmall();
            // The download task receives the progress bar, item layout and image view it updates
            // once the image arrives.
            DownloadImageTask imageTask = new DownloadImageTask(progressBar, linearLayout, imageView, url);
            imageTask.execute();

            gridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     TextView textView = (TextView) v.findViewById(R.id.ef_grid_item_flower_textview_product_id);
                     String productId = textView.getText().toString();

                    // The result is used without a null check, so the id in the TextView must
                    // exist in mProductJson.
                    Product product = mProductJson.getProductById(productId);

                    SimpleLog.d("product name " + product.getName() + " price " + product.getPriceBrutto(true));

                    //pokaż szczegóły produktu
                    Intent intent = new Intent(getActivity(), ActivityOther.class);
                    intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.PRODUCT);
                    // Product is passed as an extra object, which putExtra accepts only for
                    // Serializable or Parcelable types.
                    intent.putExtra("product_object", product);
                    startActivity(intent);
                }
            });
        }

    }


    /**
     * Hides the container first; it stays GONE until its header is clicked. Each row gets a
     * running index used for arrow colours.
     */
    private void initializeViewWithItems(LinearLayout linearLayout, ArrayList<ProductListItem> items, boolean isFlowers) {

        int i = 0;
        linearLayout.setVisibility(View.GONE);
        for (ProductListItem item : items) {
            linearLayout.addView(getView(item, i++, isFlowers));
        }
    }

    /**
     * An overload with three arguments, separate from Fragment.getView(); it inflates and wires
     * one list row.
     */
    private View getView(ProductListItem item, int i, boolean isFlowers) {

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.ef_list_item_menu, null);

        TextView textViewName = (TextView) v.findViewById(R.id.ef_list_item_menu_textview_name);
        textViewName.setText(item.getName());

        TextView textViewTitle = (TextView) v.findViewById(R.id.ef_list_item_menu_textview_title);
        textViewTitle.setText(item.getTitle());

        ImageView imageViewArrow = (ImageView) v.findViewById(R.id.ef_list_item_menu_imageview);

        // Arrows alternate between strzalka_zielona and strzalka_zolta by row index. Occasions
        // start with strzalka_zielona at index 0, flowers with strzalka_zolta. Example: the third
        // flowers row, index 2, is even and gets strzalka_zolta.
        if (!isFlowers) {
            if (i % 2 == 0) {
                imageViewArrow.setImageResource(R.drawable.strzalka_zielona);
            } else {
                imageViewArrow.setImageResource(R.drawable.strzalka_zolta);
            }
        }
        else
        {
            if (i % 2 == 0) {
                imageViewArrow.setImageResource(R.drawable.strzalka_zolta);
            } else {

                imageViewArrow.setImageResource(R.drawable.strzalka_zielona);
            }
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category and name are read back from the row's own text views, not captured from
                // item.
                TextView textViewCategory = (TextView) v.findViewById(R.id.ef_list_item_menu_textview_title);
                String category = textViewCategory.getText().toString();

                TextView textViewName = (TextView) v.findViewById(R.id.ef_list_item_menu_textview_name);
                String name = textViewName.getText().toString();

                // The parent check only chooses the log message; both lists open the same PRODUCTS
                // screen.
                if (v.getParent() == mLinearLayoutForFlowers) {
                    SimpleLog.d("parent  flowers ");
                } else {
                    SimpleLog.d("parent  occasions");
                }

                //pokaż produkty
                Intent intent = new Intent(getActivity(), ActivityOther.class);
                intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.PRODUCTS);
                intent.putExtra("products_category", category);
                intent.putExtra("products_name", name);
                startActivity(intent);
            }
        });

        return v;
    }


    /**
     * One listener for the headers and the banner. The three ifs are independent checks on the
     * clicked view.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mRelativeLayoutFlowers) {

                // Toggles the list and its arrow. Example: the first click finds mVisibleFlowers
                // false, shows the list with strzalka_biala_obrot and sets the flag true; the next
                // click reverses that.
                if (mVisibleFlowers) {
                    mLinearLayoutForFlowers.setVisibility(View.GONE);
                    mLinearLayoutForFlowersImageViewArrow.setImageResource(R.drawable.strzalka_biala);
                } else {
                    mLinearLayoutForFlowers.setVisibility(View.VISIBLE);
                    mLinearLayoutForFlowersImageViewArrow.setImageResource(R.drawable.strzalka_biala_obrot);

                }

                mVisibleFlowers = !mVisibleFlowers;

            }

            if (v == mRelativeLayoutOccasions) {
                if (mVisibleOccasions) {
                    mLinearLayoutForOccasions.setVisibility(View.GONE);
                    mLinearLayoutForOccasionsImageViewArrow.setImageResource(R.drawable.strzalka_biala);
                } else {
                    mLinearLayoutForOccasions.setVisibility(View.VISIBLE);
                    mLinearLayoutForOccasionsImageViewArrow.setImageResource(R.drawable.strzalka_biala_obrot);
                }

                mVisibleOccasions = !mVisibleOccasions;
            }


            if (v == mImageViewBanner){
                // Banner clicks are ignored until BannerTask has loaded at least one banner, and
                // while the product JSON was not there to build the lists the targets are found in.
                if(mBannerJson ==null || mFlowers ==null)
                    return;
                // The static current banner, first set by BannerTask to the first banner of the
                // list.
                Banner banner = getActualBanner();

                // CATEGORY and OCCASION share one branch; the mode only selects which list to
                // search.
                switch (banner.getMode()) {
                    case CATEGORY:
                    case OCCASION:
                        ArrayList<ProductListItem> items;
                        if (banner.getMode() == Banner.MODE.CATEGORY) {
                            items = mFlowers;
                        } else {
                            items = mOccasions;
                        }

                        for (ProductListItem item : items) {
                            // The first item whose title equals the banner id is opened; if none
                            // matches, the click does nothing.
                            if(item.getTitle().equals(banner.getId())) {

                                //pokaż produkty
                                Intent intent = new Intent(getActivity(), ActivityOther.class);
                                intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.PRODUCTS);
                                intent.putExtra("products_category", banner.getId());
                                intent.putExtra("products_name", item.getName());
                                startActivity(intent);

                                // This break leaves only the for loop; the break below leaves the
                                // switch.
                                break;
                            }
                        }
                        break;

                    case PRODUCT:
                        // Used without a null check, so a PRODUCT banner's id must name a product
                        // in mProductJson.
                        Product product = mProductJson.getProductById(banner.getId());
                        SimpleLog.d("product name " + product.getName() + " price " + product.getPriceBrutto(true));

                        //pokaż szczegóły produktu
                        Intent intent = new Intent(getActivity(), ActivityOther.class);
                        intent.putExtra("selected_fragment", ActivityOther.SelectedFragment.PRODUCT);
                        intent.putExtra("product_object", product);
                        startActivity(intent);
                        break;
                }

            }
        }
    };


    /**
     * BannerTask calls this with the first banner of a freshly loaded list.
     */
    public static void setActualBanner(Banner banner) {
        mActualBanner = banner;
    }

    public static Banner getActualBanner() {
        return mActualBanner;
    }

    /**
     * Stops the animation only if one was started, and clears mAnimate so onResume knows to start
     * a new one from index 0.
     */
    @Override
    public void onPause() {
        Log.e("onPause", ": " + mAnimate);

        if(bannerAnimation !=null) {
            bannerAnimation.stopAnimate();
            mAnimate = false;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.e("onDestroy", ": " + mAnimate);
        // Left before the banner list arrived: no animation may start for the gone screen.
        if(bannerTask !=null)
            bannerTask.cancel(false);
        // Stops an animation still running, for example when onPause has not already stopped it.
        if(bannerAnimation !=null) {
            bannerAnimation.stopAnimate();
            mAnimate = false;
        }

        super.onDestroy();
    }


}
