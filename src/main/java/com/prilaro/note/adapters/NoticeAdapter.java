/*
 * Binds NoticeData messages into notice_item rows: sender name and avatar, title, content, a
 * formatted send time, an overlay for one status value, and up to five thumbnail images.
 * setNoticeList swaps the data and also computes the thumbnail width that getView applies. It must
 * run before images are laid out at a non-zero width. timeDistanceString turns a seconds timestamp
 * into relative-time text and is not called by getView.
 */
package com.prilaro.note.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.Utilities.DateTools;
import com.prilaro.note.Utilities.ViewUtils;
import com.prilaro.note.db.NoticeData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class NoticeAdapter extends BaseAdapter{

	private Context context;
	private List<NoticeData> noticeList;
	
	/**
	 * Width in pixels of each content thumbnail. It stays 0 until setNoticeList runs, because the
	 * constructor does not set it.
	 */
	private int size;
	
	public NoticeAdapter(Context context, List<NoticeData> noticeList){
		this.context = context;
		this.noticeList = noticeList;
	}
	
	public List<NoticeData> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<NoticeData> noticeList) {
		this.noticeList = noticeList;
		
		DisplayMetrics dm = new DisplayMetrics();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		
		// Divides what ViewUtils.convertDpToPixel(130) leaves of the screen width among five
		// images. For example, if that call returns 390 on a 1080 px screen, each image gets (1080
		// - 390) / 5 = 138 px.
		size = (int) ((width - ViewUtils.convertDpToPixel(130.0F, context)) / 5.0F);
	}

	@Override
	public int getCount() {
		// A null list reads as empty.
		return noticeList != null ? noticeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return noticeList != null ? noticeList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.notice_item, null);
			ViewHolder holder = new ViewHolder();
			holder.container = (RelativeLayout) view.findViewById(R.id.container);
			holder.flow_layer = (FrameLayout) view.findViewById(R.id.flow_layer);
			holder.iv_from_pic = (ImageView) view.findViewById(R.id.iv_from_pic);
			holder.tv_from_name = (TextView) view.findViewById(R.id.tv_from_name);
			holder.content_pic = (LinearLayout) view.findViewById(R.id.content_pic);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		}

		NoticeData noticeData = noticeList.get(position);
		
		// Gives each row view the notice's id as its view id.
		view.setId(noticeData.getId());
		
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.tv_title.setText(noticeData.getTitle());
		holder.tv_content.setText(noticeData.getContent());
		
		// mess_time is multiplied by 1000L into a long millisecond value before formatting.
		holder.tv_time.setText(DateTools.timestampToStr(noticeData.getMess_time() * 1000L, "yyyy-MM-dd HH:mm:ss"));
		holder.tv_from_name.setText(noticeData.getFrom_name());
		
		// Status 1 shows the flow_layer overlay; any other value hides it, which also resets
		// recycled rows.
		if(noticeData.getStatus() == 1){
			holder.flow_layer.setVisibility(View.VISIBLE);
		} else {
			holder.flow_layer.setVisibility(View.GONE);
		}
		
		ImageLoader.getInstance().displayImage(noticeData.getFrom_head_pic(), holder.iv_from_pic);
		
		String imgs[] = null;
		String img = noticeData.getImgs();
		// Image URLs are stored as one comma-separated string; null or empty means the notice has
		// no pictures.
		if(img != null && !img.equals("")){//如果此留言包含图片
			imgs = noticeData.getImgs().split(",");
		}
		
		if(imgs != null && imgs.length > 0){//显示图片
			
			holder.content_pic.setVisibility(View.VISIBLE);
			
			// Shows at most five images, so seven URLs fill children 0 to 4 only. The first
			// children of content_pic must be ImageViews, and there must be at least as many of
			// them as images shown.
			for(int idx = 0; idx < (imgs.length > 5 ? 5 : imgs.length); idx++){
				
				// Children beyond the image count are hidden after this loop, so a recycled row does
				// not keep images from an earlier notice.
				holder.content_pic.getChildAt(idx).setVisibility(View.VISIBLE);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.content_pic.getChildAt(idx).getLayoutParams();
				lp.width = size;//图片的宽度均分
				holder.content_pic.getChildAt(idx).setLayoutParams(lp);
				
				ImageLoader.getInstance().displayImage(imgs[idx], (ImageView)holder.content_pic.getChildAt(idx));
			}
			
			for(int idx = imgs.length; idx < holder.content_pic.getChildCount(); idx++){
				holder.content_pic.getChildAt(idx).setVisibility(View.GONE);
			}
			
		} else {//不显示图片
			
			holder.content_pic.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	public String timeDistanceString(long unixTime){
		
		//unixTime是秒，unixTiem*1000后是距离19700101的毫秒数
		long nowTime = System.currentTimeMillis();
		long desTime = unixTime * 1000;
		// Uses the absolute difference, so a time in the future is described the same way as the
		// same distance in the past.
		long diff = Math.abs(nowTime - desTime);
		
		//年 30*24*3600*1000=2592000000
		long year = diff / 2592000000L / 12;
		if(year >= 1){
			return String.format(Locale.US, "%d年前", year);
		}
		
		//月
		long month = diff / 2592000000L;
		if(month >= 1){
			return String.format(Locale.US, "%d个月前", month);
		}
		
		//周
		long week = diff / (7 * 24 * 3600 * 1000);
		if(week >= 1){
			return String.format(Locale.US, "%d周前", week);
		}
		
		//天
		long day = diff / (24 * 3600 * 1000);
		if(day >= 1){
			return String.format(Locale.US, "%d天前", day);
		}
		
		//时
		long hour = diff / (3600 * 1000);
		if(hour >= 1){
			return String.format(Locale.US, "%d小时前", hour);
		}
		
		//分
		long minute = diff / (60 * 1000);
		if(minute >= 1){
			return String.format(Locale.US, "%d分钟前", minute);
		}
		
		//秒
		long second = diff / (1000);
		if(second >= 1){
			return String.format(Locale.US, "%d秒前", second);
		}
		
		// A difference under one second falls through to the fixed text for "just now".
		return "刚刚";
	}
	
	public static class ViewHolder{
		RelativeLayout container;
		FrameLayout flow_layer;
		ImageView iv_from_pic;
		TextView tv_from_name;
		LinearLayout content_pic;
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
	}

}
