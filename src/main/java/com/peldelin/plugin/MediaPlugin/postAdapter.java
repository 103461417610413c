/*
 * A list adapter for PostItem rows, each showing a title, a description and an icon or cover
 * image. getView gets a row from setupimageview, which inflates a new row and stores its
 * ViewHolder in the tag, or reuses a recycled one, and fills in the text. getView then chooses the
 * image: audio items (non-empty astrm) and video items (non-empty url) get a built-in icon, or,
 * when showImages is set and pathcover is non-empty, a downsampled bitmap decoded from that file.
 */
package com.peldelin.plugin.MediaPlugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

public class postAdapter extends ArrayAdapter<PostItem>
{
	/**
	 * The same list object handed to the ArrayAdapter, so positions here match the adapter's
	 * count.
	 */
	public ArrayList<PostItem> messages;
	public LayoutInflater inflater;
	/**
	 * When false, only built-in icons are shown and no cover files are read.
	 */
	public boolean showImages=false;
	public postAdapter(Activity context, int resource,ArrayList<PostItem> objects,boolean showimg)
	{
		super(context,resource,objects);
		messages = objects;
		inflater=LayoutInflater.from(context);
		showImages=showimg;
	}
	public Bitmap getframe()
	{
		return null;
	}
	private View setupimageview(int position, View convertView,ViewGroup parent,ViewHolder holder)
	{
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.post_element, null, true);
			holder.titleView = (TextView) convertView.findViewById(R.id.post_title);
			holder.img=(ImageView)convertView.findViewById(R.id.image);
			holder.img.setScaleType(ScaleType.FIT_XY);
			holder.discription=(TextView)convertView.findViewById(R.id.discription);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}
		String title=messages.get(position).title;
		// Titles up to 32 characters show whole; a 40-character title shows its first 30
		// characters plus "..." and moves in full to the top of the description.
		if(title.length()<33)
		{
			holder.titleView.setText(title);
			holder.discription.setText(messages.get(position).description);
		}
		else
		{
			String subtitle=title.substring(0, 30);
			holder.titleView.setText(subtitle+"...");
			holder.discription.setText(title+"\n"+messages.get(position).description);
		}
		return convertView;
	}
	@Override
	public View getView(int position, View convertView,ViewGroup parent) 
	{
		ViewHolder holder=new ViewHolder();
		View view=setupimageview(position, convertView, parent, holder);
		// a recycled row keeps its own holder in the tag
		holder=(ViewHolder)view.getTag();
		// A recycled row drops its old image, so an item with neither astrm nor url shows none.
		holder.img.setImageDrawable(null);
		// astrm, url and pathcover must be non-null, because an empty string marks a missing
		// field.
		if(!messages.get(position).astrm.equalsIgnoreCase(""))
		{
			if(!messages.get(position).pathcover.equalsIgnoreCase("") &&showImages)
			{
				holder.img.setImageBitmap(getBitmapFromPath(messages.get(position).pathcover));
			}
			else
				holder.img.setImageResource(R.drawable.music);
		}
		// This runs after the audio branch, so an item with both astrm and url gets the video
		// image.
		if(!messages.get(position).url.equalsIgnoreCase(""))
		{
			if(!showImages)
				holder.img.setImageResource(R.drawable.video);
			else if(messages.get(position).pathcover.equalsIgnoreCase(""))
			{	
				holder.img.setImageResource(R.drawable.video);
			}
			else
			{
				holder.img.setImageBitmap(getBitmapFromPath(messages.get(position).pathcover));
			}
		}
		return view;
	}
	static class ViewHolder 
	{
		public TextView titleView;
		public VideoView vid;
		public ImageView img;
		public TextView discription;
		
	}
	private Bitmap getBitmapFromPath(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at 1/8 width and height, e.g. a 1600x1200 cover becomes 200x150, a 64th of the
		// pixels.
		options.inSampleSize = 8;
		// A 16 KB scratch buffer for decoding; decodeFile returns null for an unreadable file,
		// which leaves the row without an image.
		options.inTempStorage=new byte[16*1024];
		return BitmapFactory.decodeFile(path,options);
	}
}
