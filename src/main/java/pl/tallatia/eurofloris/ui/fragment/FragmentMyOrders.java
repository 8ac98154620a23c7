/*
 * Lists the orders saved on the device together with each order's current status from the server.
 * onCreateView registers the fragment with the host ActivityMenu and starts GetOrdersTask. The
 * task reads the saved orders from Prefs on the UI thread, sends all their ids in one status
 * request in the background, and then hands both lists to OrderListAdapter. The rows follow the
 * returned statuses, not the saved orders: each row looks up the saved order with the same id for
 * its date, name and price. onDestroy cancels the task, so a late response is not shown.
 */
package pl.tallatia.eurofloris.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.util.PriceUtils;
import pl.tallatia.eurofloris.core.EuroflorisApplication;
import pl.tallatia.eurofloris.prefs.Prefs;
import pl.tallatia.eurofloris.rest.RestEngine;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrderStatus;
import pl.tallatia.eurofloris.rest.response.RestResponse;
import pl.tallatia.eurofloris.rest.response.RestResponseOrderStatus;
import pl.tallatia.eurofloris.rest.response.RestResponseOrderStatus.OrderStatus;
import pl.tallatia.eurofloris.type.Order;
import pl.tallatia.eurofloris.ui.activity.ActivityMenu;
import pl.tallatia.eurofloris.ui.util.DateEuroflotist;
import pl.tallatia.euroflorist.R;

public class FragmentMyOrders extends FragmentBase {
	
	private ProgressBar mProgressBar;
	private ListView mListView;
	/**
	 * Set to true in onPreExecute and back to false in onPostExecute of GetOrdersTask.
	 */
	private boolean mAsyncTaskWorking = false;
	/**
	 * Kept so onDestroy can cancel the request that onCreateView started.
	 */
	private GetOrdersTask mGetOrdersTask;

    public FragmentMyOrders() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ef_fragment_myorders, container, false);

		((ActivityMenu) getActivity()).setActualFragment(this);
		// The host must be an ActivityMenu, or the cast above throws. The options menu is rebuilt
		// only after this fragment has been set as the current one.
		getActivity().supportInvalidateOptionsMenu();

        mProgressBar = (ProgressBar) root.findViewById(R.id.ef_fragment_myorders_progressbar);
        mListView = (ListView) root.findViewById(R.id.ef_fragment_myorders_listview);
		
	    // A new task starts each time the view is created, so a recreated view fetches the
	    // statuses again.
	    mGetOrdersTask = new GetOrdersTask();
	    mGetOrdersTask.execute();
		
		return root;
	}

	@Override
	public void onDestroy() {
		// Leaving before the statuses arrive drops the request; its result needs the activity.
		if (mGetOrdersTask != null)
			mGetOrdersTask.cancel(false);
		super.onDestroy();
	}
	
	private class GetOrdersTask extends AsyncTask<Void, Void, RestResponseOrderStatus>{
		
		/**
		 * Replaced in onPreExecute with the saved orders, then read in doInBackground for the ids.
		 * In blind-data mode it is replaced again in onPostExecute.
		 */
		private ArrayList<Order> mOrders = new ArrayList<Order>();

		@Override
		protected void onPreExecute() {
			mAsyncTaskWorking = true;
			mProgressBar.setVisibility(View.VISIBLE);
	        mListView.setVisibility(View.GONE);

			// Prefs needs the activity, so the list is read here on the UI thread before the
			// background work starts.
			Prefs prefs = new Prefs(getActivity());
			mOrders = prefs.getOrders();
		}

		@Override
		protected RestResponseOrderStatus doInBackground(Void... params) {
						
			ArrayList<String> orderIds = new ArrayList<String>();
			
			// In blind-data mode, one fixed test id is sent instead of the saved ids.
			if (EuroflorisApplication.BLIND_DATA){
				orderIds.add("1392714062");
			}
			else{
				// With no saved orders, an empty id list is still sent.
				for (Order order : mOrders){
					orderIds.add(order.getOrderId());
				}
			}
			
			RestEngine restEngine = new RestEngine(getActivity());
			RestDataEurofloristOrderStatus data = new RestDataEurofloristOrderStatus(orderIds);
			return restEngine.sendOrderStatus(data);
		}

		@Override
		protected void onPostExecute(RestResponseOrderStatus result) {
			mAsyncTaskWorking = false;
			mProgressBar.setVisibility(View.GONE);
	        mListView.setVisibility(View.VISIBLE);
			
	        if (EuroflorisApplication.BLIND_DATA){
	        	Toast.makeText(getActivity(), "Rekord testowy - BLID DATA w\u0142\u0105czone", Toast.LENGTH_LONG).show();
	        }
	        	        
	        // Called before any getter on the response is used, whatever the HTTP status.
	        result.initializeResponse();

			if (result.getHttpStatus() == RestResponse.STATUS_HTTP_OK){
				// An OK response with zero statuses gets the same message as the no-orders error
				// case.
				if (result.getOrderStatuses().size() != 0){
					if (EuroflorisApplication.BLIND_DATA){
						Toast.makeText(getActivity(), "Rekord testowy - BLID DATA w\u0142\u0105czone", Toast.LENGTH_LONG).show();
						// The saved orders are replaced by one made-up order whose id equals the
						// test id sent, so the adapter finds a match for the returned status.
						mOrders = new ArrayList<Order>();
						mOrders.add(new Order("1392714062", "Romek", "Nowak", 12345, new DateEuroflotist(22, 10, 2013, 13)));						
					}
										
					mListView.setAdapter(new OrderListAdapter(getActivity(), result.getOrderStatuses(), mOrders));
				}
				else{
					Toast.makeText(getActivity(), R.string.ef_my_orders_no_orders, Toast.LENGTH_LONG).show();	
				}
			}
			else if (result.getHttpStatus() == RestResponse.STATUS_HTTP_ERROR){
				// nie ma zadnego zamowienia -> okazaloby tutaj sie, ze zlapalismy jednak blad
				Toast.makeText(getActivity(), R.string.ef_my_orders_no_orders, Toast.LENGTH_LONG).show();	
			}
			else{
				// Any status that is neither OK nor the error code shows the general error
				// message.
				Toast.makeText(getActivity(), R.string.ef_my_orders_error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Holds the four TextViews of a row, kept as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder{
		TextView textViewDate;
		TextView textViewUsername;
		TextView textViewPrice;
		TextView textViewStatus;
	}

    private class OrderListAdapter extends ArrayAdapter<OrderStatus> {

    	private Activity mActivity;
    	private LayoutInflater mInflater;
    	/**
    	 * A copy of the statuses as an array, indexed by position in getView. The same list also
    	 * goes to the superclass, which supplies the row count.
    	 */
    	private OrderStatus[] mOrderStatuses;
    	private ArrayList<Order> mUserOrders = new ArrayList<Order>();
    	
		public OrderListAdapter(Activity activity, ArrayList<OrderStatus> orderStatuses, ArrayList<Order> userOrders) {
			super(activity, R.layout.ef_list_item_order, orderStatuses);			
			mActivity = activity;
			// The inflater comes from the fragment's own activity, not from the activity passed
			// in.
			mInflater = getActivity().getLayoutInflater();
			mOrderStatuses = orderStatuses.toArray(new OrderStatus[orderStatuses.size()]);
			mUserOrders = userOrders;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			OrderStatus orderStatus = mOrderStatuses[position];
			// Each row scans the saved orders by id, so drawing a row costs time in line with the
			// number of saved orders.
			Order order = findUserOrderById(orderStatus.getOrderId());
			
			SimpleLog.d("order searching for " + orderStatus.getOrderId());
			
            ViewHolder viewHolder;

            // A new row is inflated and tagged only when there is no view to recycle. Otherwise
            // the holder is taken from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ef_list_item_order, parent, false);
                
                viewHolder = new ViewHolder();
                viewHolder.textViewDate = (TextView) convertView.findViewById(R.id.ef_list_item_order_textview_date);
                viewHolder.textViewPrice = (TextView) convertView.findViewById(R.id.ef_list_item_order_textview_price);
                viewHolder.textViewStatus = (TextView) convertView.findViewById(R.id.ef_list_item_order_textview_status);
                viewHolder.textViewUsername = (TextView) convertView.findViewById(R.id.ef_list_item_order_textview_username);

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            
            // Without a matching stored order the row is left blank, also when it is recycled.
            if (order != null){
            	viewHolder.textViewDate.setText(order.getDateEuroflotist().getDateEurofloristDateOnly());
            	viewHolder.textViewPrice.setText(PriceUtils.convertIntToString(order.getFullCost(), true));
            	viewHolder.textViewStatus.setText(getOrderStatus(orderStatus.getStatus()));
            	viewHolder.textViewUsername.setText(order.getFirstname() + " " + order.getLastname());
            } else {
            	viewHolder.textViewDate.setText("");
            	viewHolder.textViewPrice.setText("");
            	viewHolder.textViewStatus.setText("");
            	viewHolder.textViewUsername.setText("");
            }
            
            return convertView;
		}

		/**
		 * Returns the first saved order whose id equals the given one, or null when none matches.
		 */
		private Order findUserOrderById(String id) {
			
			for (Order order : mUserOrders){
				if (order.getOrderId().equals(id)){
					SimpleLog.d("order found");
					return order;
				}
			}
			
			return null;
		}

		/**
		 * Several codes share one label. For example, partner not matched, awaiting partner
		 * acceptance, preparing by external supplier and sent all show the same sent text. Any
		 * code not listed gets the default text.
		 */
		private String getOrderStatus(int orderStatus) {

			String status;
			
			switch (orderStatus) {
				case OrderStatus.STATUS_OK_AWAITING_MANUAL_INPUT:
					status = getString(R.string.ef_my_orders_status_halted);
					break;
				case OrderStatus.STATUS_OK_ACCEPTED:
					status = getString(R.string.ef_my_orders_status_halted);
					break;
				case OrderStatus.STATUS_OK_AWAITING_PAYMENT:
					status = getString(R.string.ef_my_orders_status_ok_awaiting);
					break;
				case OrderStatus.STATUS_OK_PARTNER_NOT_MATCHED:
					status = getString(R.string.ef_my_orders_status_ok_send);
					break;
				case OrderStatus.STATUS_OK_AWAITING_PARTNER_ACCEPTANCE:
					status = getString(R.string.ef_my_orders_status_ok_send);
					break;
				case OrderStatus.STATUS_OK_PREPARING_EXTERNAL_SUPPLIER:
					status = getString(R.string.ef_my_orders_status_ok_send);
					break;
				case OrderStatus.STATUS_OK_SENT:
					status = getString(R.string.ef_my_orders_status_ok_send);
					break;
				case OrderStatus.STATUS_OK_DELIVERED:
					status = getString(R.string.ef_my_orders_status_ok_delivered);
					break;
				case OrderStatus.STATUS_OK_HALTED:
					status = getString(R.string.ef_my_orders_status_halted);
					break;
				case OrderStatus.STATUS_OK_CANCELED:
					status = getString(R.string.ef_my_orders_status_ok_canceled);
					break;
				default:
					status = getString(R.string.ef_my_orders_status_default);
					break;
			}

			return status;
		}

    }

}
