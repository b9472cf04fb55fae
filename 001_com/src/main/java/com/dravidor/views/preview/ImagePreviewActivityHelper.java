/*
 * Opens MoviePosterPreviewActivity for a list of pictures, passing the selected index and, for
 * each picture, its size, URL, description and the on-window bounds of the view that shows it. The
 * bitmap goes through the OriginBitmapHelper singleton rather than the Intent. toPictures finds
 * each picture's view among the siblings of convertView, and getChild picks the sibling index by
 * location type.
 */
package com.dravidor.views.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.telmetor.bnf.model.Picture;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivityHelper {

	public static final int LOCATION_TYPE_DEFAULT = 0;
	public static final int LOACTION_TYPE_MOVIEPOSTER_LIST = 1;

	public static void startActivity(Context context, View convertView,
			List<Picture> pictures, Bitmap originBitmap, int selectIndex, int locationType) {
		OriginBitmapHelper.getInstance().setOriginBitmap(originBitmap);
		Intent intent = new Intent(context,
				MoviePosterPreviewActivity.class);
		// Without a view or a list, only the index is sent. ArrayList is Serializable, so the list
		// travels as a Serializable extra.
		if (convertView != null && pictures != null) {
			ArrayList<ViewPicture> mList = toPictures(convertView, pictures, locationType);
			intent.putExtra("intent_picture_list", mList);
		}
		intent.putExtra("intent_index_origin", selectIndex);
		context.startActivity(intent);
	}
	private static ArrayList<ViewPicture> toPictures(View convertView,
			List<Picture> pictures,int locationType) {
		ArrayList<ViewPicture> mList = new ArrayList<ViewPicture>();
		for (int i = 0; i < pictures.size(); i++) {
			Picture picture = pictures.get(i);
			ViewPicture viewPicture = new ViewPicture();
			viewPicture.setHeight(picture.getHeight());
			viewPicture.setPictureUrl(picture.getPictureUrl());
			viewPicture.setWidth(picture.getWidth());
			viewPicture.setDesc(picture.getDesc());
			View child = getChild(convertView, i, locationType);
			
			// getChildAt returns null past the last child, and such entries keep their default
			// bounds.
			if(child != null){
				int[] location = new int[] { 0, 0 };
				child.getLocationInWindow(location);
				viewPicture.viewLeft = location[0];
				viewPicture.viewTop = location[1];
				viewPicture.viewWidth = child.getWidth();
				viewPicture.viewHeight = child.getHeight();
			}
			mList.add(viewPicture);
		}
		return mList;
	}
	private static View getChild(View convertView, int i, int type){
		
		// Any other type returns convertView itself for every index.
		View child = convertView;
		if(type == LOCATION_TYPE_DEFAULT) {
			child = getChild_default(convertView, i);
		}else if(type == LOACTION_TYPE_MOVIEPOSTER_LIST) {
			child = getChild_movieposter_list(convertView, i);
		}
		return child;
	}
	private static View getChild_default(View convertView, int i){
		
		ViewGroup group = (ViewGroup) convertView.getParent();
		return group.getChildAt(i);
	}
	private static View getChild_movieposter_list(View convertView, int i){
		
		ViewGroup itemList = (ViewGroup) convertView.getParent();
		// Offset by one, matching GalleryListView, whose image loading begins at child 1.
		return itemList.getChildAt(i+1);
	}
}
