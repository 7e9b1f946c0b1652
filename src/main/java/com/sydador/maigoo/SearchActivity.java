/*
 * Builds the search screen: after injection it creates the hot-key and history managers and
 * refreshes the hot-key cache on a background thread, and after the views are bound it fills the
 * hot-key row and the history list with buttons and wires up the query field. Each keystroke in a
 * non-empty field starts a thread that fetches suggestions and posts the parsed JSON array to the
 * handler. The handler runs on the UI thread and replaces the suggestion buttons only if the field
 * still holds the query the thread fetched for. Every button, the Enter key and the search button
 * all end in searchByQ.
 */
package com.sydador.maigoo;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydador.maigoo.bean.HistoryKeyItem;
import com.sydador.maigoo.bean.HistoryKeyManage;
import com.sydador.maigoo.bean.HotKeyItem;
import com.sydador.maigoo.bean.HotKeyManage;
import com.sydador.maigoo.tools.FUNC;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_search)
public class SearchActivity extends InitActivity {

	/**
	 * The only message code the handler acts on; it is sent for every completed fetch, including
	 * an empty response.
	 */
	protected static final int LOAD_DATA_SUCCESS = 0;
	/**
	 * Static, so these lists are shared by every instance of the screen and are overwritten each
	 * time addHotKey or addHistoryKey runs.
	 */
	protected static ArrayList<HotKeyItem> hotkeylists;
	protected static ArrayList<HistoryKeyItem> historylists;
	protected HotKeyManage hotKeyManage;
	protected HistoryKeyManage historyKeyManage;

	@ViewById(R.id.searchhead)
	protected LinearLayout searchhead;
	@ViewById(R.id.xgsearch)
	protected LinearLayout xgsearch;
	@ViewById(R.id.searchts)
	protected ScrollView searchts;
	@ViewById(R.id.searchhistory)
	protected LinearLayout searchhistory;
	@ViewById(R.id.searchq)
	protected TextView searchq;

	/**
	 * Runs before the views are bound, so both managers exist by the time init() reads their
	 * caches.
	 */
	@AfterInject
	public void getHotkeyByHttp() {
		hotKeyManage = new HotKeyManage(this);
		new Thread(runnable).start();
		historyKeyManage = new HistoryKeyManage(this);
	}

	/**
	 * Refreshes the hot-key cache off the UI thread, because the refresh may involve network work.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			hotKeyManage.updateCache();
		}
	};

	/**
	 * All three steps share one try block, so an exception in addHotKey also skips the history
	 * buttons and the editor listeners.
	 */
	@Override
	@AfterViews
	public void init() {
		// 添加头部栏目的button
		try {
			addHotKey();
			addHistoryKey();
			bindEditorAction();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds one button per cached history entry; each button searches for its own label text.
	 */
	private void addHistoryKey() {
		historylists = (ArrayList<HistoryKeyItem>) historyKeyManage.getCache();
		final int count = historylists.size();
		for (int i = 0; i < count; i++) {
			final Button keyView = (Button) View.inflate(this,
					R.layout.history_button, null);
			keyView.setText(historylists.get(i).getName());
			keyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchByQ(keyView.getText().toString());
				}
			});
			searchhistory.addView(keyView);
		}
	}

	/**
	 * 添加热门搜索头部
	 */
	public void addHotKey() {
		// The cast requires getUserHotKey to return an ArrayList; any other List type throws
		// ClassCastException, which init() catches.
		hotkeylists = (ArrayList<HotKeyItem>) hotKeyManage
				.getUserHotKey();
		final int count = hotkeylists.size();
		for (int i = 0; i < count; i++) {
			final Button keyView = (Button) View.inflate(this,
					R.layout.hotkey_button, null);
			// Full width with a 10-pixel right margin.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 10, 0);
			keyView.setLayoutParams(lp);
			keyView.setText(hotkeylists.get(i).getName());
			keyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchByQ(keyView.getText().toString());
				}
			});
			searchhead.addView(keyView);
		}
	}

	/**
	 * 用于处理输入内容的回车事件
	 */
	public void bindEditorAction() {
		// Returns true for every editor action, so the action is always consumed; only
		// IME_ACTION_SEARCH starts a search.
		searchq.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearchBtt();
				}
				return true;
			}
		});
		searchq.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the suggestion panel and starts no fetch.
				if (searchq.getText().length() == 0) {
					searchts.setVisibility(View.GONE);
				} else {
					new Thread() {
						public void run() {
							JSONArray jsonArray = null;
							try {
								// The raw, unencoded query goes into the message so the handler
								// can compare it with the field's text when the reply arrives.
								Message msg = new Message();
								String q = searchq.getText().toString();
								msg.getData().putString("q", q);
								// Percent-encodes the query for the URL; for example "a b" becomes
								// "a+b", and non-ASCII text becomes UTF-8 %XX escapes.
								q = URLEncoder.encode(q, "UTF-8");
								String urlString = "http://acme.example/app/searchkey/?q=" + q;
								String reString = FUNC.getByUrl(urlString);
								// An empty response leaves jsonArray null, and the handler hides
								// the panel for null; a JSONException skips sending the message,
								// so the panel keeps its previous state.
								if (!"".equals(reString)) {
									jsonArray = new JSONArray(reString);
								}
								msg.obj = jsonArray;
								msg.what = LOAD_DATA_SUCCESS;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Click(R.id.back)
	protected void onBackIntivity() {
		finish();
	}

	@Click(R.id.go_btn)
	protected void onSearchBtt() {
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(searchq.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			String q = searchq.getText().toString();
			if(q!=null){
				searchByQ(q);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the stored keys first, then removes views from the last child down to index 1, always
	 * keeping child 0; for example, with 4 children it removes indices 3, 2 and 1. Removing from
	 * the end keeps the remaining indices valid.
	 */
	@Click(R.id.clearhistory)
	protected void clearhistory() {
		try {
			historyKeyManage.clearSearchKey();
			int count = searchhistory.getChildCount();
			if (count - 1 > 0) {
				for (int i = 1; i < count; i++) {
					searchhistory.removeViewAt(count - i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may change views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case LOAD_DATA_SUCCESS:
					// 输入已变(或已清空)时，旧的提示不再显示
					if (!searchq.getText().toString().equals(msg.getData().getString("q"))) {
						break;
					}
					// A null array means the server returned an empty response.
					if (msg.obj == null) {
						searchts.setVisibility(View.GONE);
					} else {
						JSONArray jsonArray = (JSONArray) msg.obj;
						// Old suggestion buttons are hidden rather than removed, so xgsearch keeps
						// every button from earlier replies and only the newest set is visible.
						for (int i = 0; i < xgsearch.getChildCount(); i++) {
							xgsearch.getChildAt(i).setVisibility(View.GONE);
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							// getString throws if "key" is missing; the outer catch then stops the
							// loop, keeping the buttons already added and leaving the panel's
							// visibility unchanged.
							final String keyString = jsonObj.getString("key");
							final Button keyView = (Button) View.inflate(
									SearchActivity.this,
									R.layout.history_button, null);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
									android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 10, 0);
							keyView.setLayoutParams(lp);
							keyView.setText(keyString);
							keyView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									searchByQ(keyView.getText().toString());
								}
							});
							xgsearch.addView(keyView);
						}
						searchts.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
