package com.dravidor.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.model.ChannelItem;
import com.dravidor.model.ChannelModel;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.net.OpenApi;
import com.dravidor.video.PlayActivity;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The channel list of a screen: sets the screen's content view, loads the channels
 * (com.dravidor.video.show.list) into its list, one row each (picture, name, description, the
 * channel's colour), and a channel opens the player on the channel's show.
 */
public class ChannelPresenter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final Activity mActivity;
	private List<ChannelItem> mChannels = new ArrayList<ChannelItem>();

	public ChannelPresenter(Activity activity, int layoutResId) {
		mActivity = activity;
		activity.setContentView(layoutResId);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		list.setAdapter(this);
		list.setOnItemClickListener(this);
		reload();
	}

	/**
	 * Asks the server for the channels again; the list keeps its rows until the new ones arrive.
	 */
	public void reload() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(OpenApi.API_METHOD, OpenApi.CHANNEL_LIST);
		GewaraJSONRequest<ChannelModel> request = new GewaraJSONRequest<ChannelModel>(ChannelModel.class,
				params, new Response.Listener<ChannelModel>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(ChannelModel response) {
				if (response != null && response.success()) {
					mChannels = response.data;
					notifyDataSetChanged();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(mActivity, "网络不给力");
			}
		});
		CommonDataLoader.getInstance(mActivity).startHttpLoader(request);
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: mActivity.getLayoutInflater().inflate(R.layout.item_aube_channel, parent, false);
		ChannelItem item = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.showName);
		((TextView) row.findViewById(android.R.id.text2)).setText(item.showDesc);
		row.setBackgroundColor(StringUtils.isNotBlank(item.showColor) ? Color.parseColor(item.showColor) : Color.BLACK);
		ImageView pic = (ImageView) row.findViewById(android.R.id.icon);
		pic.setImageDrawable(null);
		if (item.picinfo != null) {
			CommonDataLoader.getInstance(mActivity).startImageLoaderWithDefaultImg(pic, item.picinfo.picurl);
		}
		return row;
	}

	/**
	 * Opens the player the way BaseActivity.onClickToVideo does; the player loads the video of the
	 * channel's show by its id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChannelItem item = getItem(position);
		ChannelDetail channel = new ChannelDetail();
		channel.showid = item.showid;
		channel.videoid = item.showid;
		channel.videoTitle = item.showName;
		Intent intent = new Intent(mActivity, PlayActivity.class);
		intent.putExtra(PlayActivity.CHANNEL_ITEM, channel);
		mActivity.startActivity(intent);
	}
}
