/*
 * Shows the user's cards and lets the host activity receive the id of the chosen card. The list is
 * first filled from the engine's cached cards, then a SoapCardsListTask replaces its contents on
 * the UI thread. Tapping a usable row, or an OK result from the add-card screen (request 2003),
 * puts the id in the extra "upaidapi_intent_extra_card_id", sets RESULT_OK and finishes the host.
 * A row's auth icon opens the freeze screen or the auth screen with request 2004. Every result
 * other than 2003 rebuilds the adapter from the engine so changed card states show.
 */
package pl.tallatia.api.mpm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardAddActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardAuthActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardFreezeActivity;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiCardListActivity;
import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.euroflorist.R;
import pl.tallatia.soap.engine.TallatiaApiEngine;
import pl.tallatia.soap.listener.SoapCardsListListener;
import pl.tallatia.soap.task.SoapCardsListTask;

public class TallatiaApiCardListFragment extends SherlockFragment {
	
	private static final String TAG = TallatiaApiCardListActivity.class.getSimpleName();
	
	/**
	 * This flag is checked before every navigation from the list.
	 */
	private boolean mAsyncTaskWorking = false;
	
	private ListView mCardsListView;
	private Button   mAddCardButton;
	
	private ArrayAdapter<Card> mCardAdapter;
	/**
	 * The same list object backs both ArrayAdapter and CardsArrayAdapter.getView, so clear and add
	 * in the list callback change what getView reads.
	 */
	private ArrayList<Card> mCards;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View root = inflater.inflate(R.layout.upaidapi_fragment_card_list, container, false);
		setHasOptionsMenu(true);
		
		mCardsListView = (ListView)root.findViewById(pl.tallatia.api.R.id.lst_cards);
		mCardsListView.setOnItemClickListener(mOnItemClickListener);
		mCardsListView.setItemsCanFocus(false);

		mAddCardButton = (Button)root.findViewById(pl.tallatia.api.R.id.btn_add_card);
		mAddCardButton.setOnClickListener(mOnClickListener);
		
		StandardPrefs prefs = new StandardPrefs(getActivity());
		TextView textViewPhone = (TextView)root.findViewById(R.id.upaidapi_fragment_textview_phone);
		textViewPhone.setText("+" + prefs.getPhone());
		
		// The cached cards are shown at once so the list isn't empty while the task runs.
		initCardAdapter();
		
		SoapCardsListTask task = new SoapCardsListTask(mCardsListListener);
		task.execute();
		
		return root;
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (v == mAddCardButton && !mAsyncTaskWorking) {
				
				Intent intent = new Intent(getActivity(), TallatiaApiCardAddActivity.class);
				startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_ADD);
				
			}
			
		}
		
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			
			if (!mAsyncTaskWorking) {
				
				Card card = (Card) l.getItemAtPosition(position);
				
				// The checks run in order: a used but unauthorized card is refused first, then a
				// locked one. For example, an authorized locked card gets the locked toast, and an
				// unused unauthorized unlocked card is returned.
				if (!card.isAuthorized() && card.isUsed()) {
					
					Toast.makeText(getActivity(), R.string.upaidapi_card_used_not_auth, Toast.LENGTH_LONG).show();
					
				} else {
				
					if (card.isLocked()) {
						
						Toast.makeText(getActivity(), pl.tallatia.api.R.string.card_list_card_locked, Toast.LENGTH_SHORT).show();
						
					} else {
			
						Activity activity = getActivity();
						
						Intent data = new Intent();
						data.putExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_CARD_ID, card.getCardId());
				    	activity.setResult(Activity.RESULT_OK, data);
				    	activity.finish();
			    	
					}
				
				}
				
			}
			
		}
		
		
		
	};
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		SimpleLog.d("request " + requestCode + " result " + resultCode);
		
		// A logout (2010) on the add, freeze or auth screen is handed up, as payment does.
		if (resultCode == TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT) {
			getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
			getActivity().finish();
			return;
		}
		
        // For request 2003, only RESULT_OK is handled and other results do nothing. The default
        // branch covers 2004 from the auth icon.
        switch(requestCode) {
        
        case TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_ADD:
        	
        	switch (resultCode) {
        	
        	case Activity.RESULT_OK:
        		
        		Activity activity = getActivity();
        		
        		Intent intent = new Intent();
        		// On RESULT_OK, the add activity must return data carrying this extra, because
        		// data is dereferenced directly.
        		intent.putExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_CARD_ID, data.getStringExtra(TallatiaApiPayment.UPAIDAPI_INTENT_EXTRA_CARD_ID));
            	activity.setResult(Activity.RESULT_OK, intent);
            	activity.finish();
        		
        		break;
        	
        	}
        
        	break;
        
        default:
        	
        	initCardAdapter();
        	super.onActivityResult(requestCode, resultCode, data);
        	
			break;

        }
		
		
    }
	
	private SoapCardsListListener mCardsListListener = new SoapCardsListListener() {

		@Override
		public void onTaskStart() {
			
		}

		@Override
		public void onTaskEnd() {
			
		}

		@Override
		public void onStatusOk(final ArrayList<Card> cards) {
			
			// A null activity means the fragment is detached, so the result is dropped. Posting
			// through runOnUiThread keeps adapter changes on the main thread whatever thread
			// delivers the callback.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (mCardAdapter != null) {
								mCardAdapter.clear();
								
								for (Card cardIt : cards) {
									mCardAdapter.add(cardIt);
								}
								
								mCardAdapter.notifyDataSetChanged();
								
								// Forces visible rows to rebind so icons and info text match the
								// new cards.
								mCardsListView.invalidateViews();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			}
			
		}
		
		@Override
		public void onStatusListEmpty() {

		}

		@Override
		public void onStatusSessionExpired() {

		}

		@Override
		public void onUnexpectedError() {

		}
		
	}; 
	
	
	/**
	 * A fresh adapter replaces any previous one on each call, so the list always shows the
	 * engine's current cards.
	 */
	private void initCardAdapter() {
		
		mCards = TallatiaApiEngine.getUserCards();
		
		mCardAdapter = new CardsArrayAdapter(getActivity(), mCards);
		mCardsListView.setAdapter(mCardAdapter);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.upaidapi_menu_cardlist, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
			case android.R.id.home:
				
				super.getActivity().onBackPressed();
				
				break;
		
			case R.id.upaidapi_menu_logout:
				
				// powiadom parenta o wylogowaniu
				
				getActivity().setResult(TallatiaApiPayment.UPAIDAPI_RESULT_CODE_LOGOUT);
				getActivity().finish();
				
				break;
				
			case R.id.upaidapi_menu_add:
				
				if (!mAsyncTaskWorking) {
					
					Intent intent = new Intent(getActivity(), TallatiaApiCardAddActivity.class);
					startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_ADD);					
					
				}

				break;
			
		}
		
		return super.onOptionsItemSelected(item);
		
	}
	
	/**
	 * Cached in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
        TextView cardName;
        TextView cardInfo;
        ImageView cardAuth;
	}
	
	private class CardsArrayAdapter extends ArrayAdapter<Card> {
		
		private LayoutInflater mInflater;
		private final ArrayList<Card> mCards;
		
		public CardsArrayAdapter(Activity context, ArrayList<Card> cards) {
			super(context, R.layout.upaidapi_list_item_card, cards);
			mCards = cards;
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * The click listener is reattached on every bind and captures this position's card. A
		 * recycled row therefore never acts on the card it showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Card card = mCards.get(position);
			
			ViewHolder holder;
			
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.upaidapi_list_item_card, parent, false);
				holder = new ViewHolder();
				holder.cardName = (TextView) convertView.findViewById(pl.tallatia.api.R.id.tv_card_number);
				holder.cardInfo = (TextView) convertView.findViewById(pl.tallatia.api.R.id.tv_card_info);
				holder.cardAuth = (ImageView) convertView.findViewById(pl.tallatia.api.R.id.button_auth_card);
				convertView.setTag(holder);
				
			} else {
			
				holder = (ViewHolder) convertView.getTag();
				
			}
			
			
			// Show card name
			
			holder.cardName.setText(card.getCardName());
			
			// Show other informations
			
			holder.cardInfo.setText(getInfo(card));
			
			if (card.isAuthorized()) {
				
				holder.cardAuth.setImageResource(R.drawable.upaidapi_ic_card_verified);
					
			} else {
				
				holder.cardAuth.setImageResource(R.drawable.upaidapi_ic_card_unverified);
				
			}
			
			holder.cardAuth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Only unauthorized cards react, and only when idle. A locked card just shows
					// a toast. A frozen card goes straight to authorization, while any other card
					// is frozen first.
					if (!card.isAuthorized() && !mAsyncTaskWorking) {
						
						if (card.isLocked()) {
							
							Toast.makeText(getActivity(), R.string.upaidapi_card_is_locked, Toast.LENGTH_SHORT).show();
							
						} else {
						
							Intent intent;
							if (card.isFreezed()) {
								
								intent = new Intent(getActivity(), TallatiaApiCardAuthActivity.class);
								
							} else {
								
								intent = new Intent(getActivity(), TallatiaApiCardFreezeActivity.class);
								
							}
							
							intent.putExtra("card", card);
							
							startActivityForResult(intent, TallatiaApiPayment.UPAIDAPI_REQUEST_CODE_CARD_AUTH);
						}
						
					}
					
				}
				
			});
						
			return convertView;
			
		}
		
		// Builds information about card services
		
		private String getInfo(final Card card) {
			
			StringBuilder sb = new StringBuilder();
			
			if (card.isDefaultCard()) {
				
				sb.append(getActivity().getString(R.string.upaidapi_info_default));
				
			}
			
			if (card.isAuthorized()) {
				
				if (card.isDefaultCard()) {
					
					sb.append(", ");
					
				}
				
				sb.append(getActivity().getString(R.string.
						upaidapi_info_authorized));
				
			} else {
				
				if (card.isDefaultCard()) {
					
					sb.append(", ");
					
				}
				
				sb.append(getActivity().getString(R.string.
						upaidapi_info_not_authorized));
				
			}
			
			if (card.isLocked()) {
				
				sb.append(", ");
				
				sb.append(getActivity().getString(R.string.
						upaidapi_info_locked));
				
			}
			
			return sb.toString();
			
		}
						
		
	}

}
