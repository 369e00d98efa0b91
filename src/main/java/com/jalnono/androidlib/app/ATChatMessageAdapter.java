package com.jalnono.androidlib.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.R;
import com.jalnono.androidlib.modele.ATChatMessage;

import java.util.ArrayList;

/**
 * Shows each message on the right when it belongs to the local user, otherwise on the left with
 * the sender's photo.
 */
public class ATChatMessageAdapter extends ArrayAdapter<ATChatMessage> {
	private int layout;
	/**
	 * Date of the last row bound; it carries over between getView calls.
	 */
	private String lastDate;
	private ArrayList<ATChatMessage> arrayListMessage;
	private ATIImageDownloader atiImageDownloader;

	/**
	 * View Holder
	 */
	static class ViewHolder {
		private View messageItemRight;
		private View messageItemLeft;
	}

	public interface ATIImageDownloader {
		public void downloadImage(String urlImage, ImageView imageView);
	}

	public void setImageDownloader(ATIImageDownloader atiImageDownloader) {
		this.atiImageDownloader = atiImageDownloader;
	}

	@Override
	public int getCount() {
		return arrayListMessage.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder = null;
		// A recycled view already carries its holder in the tag, so inflation and lookup happen
		// once per row view.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layout, null);

			if (v != null) {
				viewHolder = new ViewHolder();
				viewHolder.messageItemRight = v
						.findViewById(R.id.message_item_right);
				viewHolder.messageItemLeft = v
						.findViewById(R.id.message_item_left);

				v.setTag(viewHolder);
			}

		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// The holder is null only when inflation returned null; the view is then returned unbound.
		if (viewHolder != null) {
			ATChatMessage e = arrayListMessage.get(position);
			// the date shows when it differs from the previous message's
			ATChatMessage previous = position > 0 ? arrayListMessage.get(position - 1) : null;
			lastDate = previous != null ? previous.getSentDate().toString() : null;
			if (e != null) {
				if (e.ownerIsLocalUser()) {
					// Both sides are set every time because a recycled row may have shown the
					// other side.
					viewHolder.messageItemRight.setVisibility(View.VISIBLE);
					viewHolder.messageItemLeft.setVisibility(View.GONE);

					this.setTextMessage(viewHolder.messageItemRight,
							R.id.message_text_right, e.getText());
					this.setDateMessage(viewHolder.messageItemRight,
							R.id.message_date_right, e.getSentDate().toString());
				} else {
					viewHolder.messageItemRight.setVisibility(View.GONE);
					viewHolder.messageItemLeft.setVisibility(View.VISIBLE);

					ImageView image = (ImageView) viewHolder.messageItemLeft
							.findViewById(R.id.message_img);
					// Starts an image load on every bind of a remote message, including recycled
					// rows.
					atiImageDownloader
							.downloadImage(e.getRemoteUser().urlPhoto, image);
					this.setTextMessage(viewHolder.messageItemLeft,
							R.id.message_text_left, e.getText());
					this.setDateMessage(viewHolder.messageItemLeft,
							R.id.message_date_left, e.getSentDate().toString());
				}
			}
		}

		// the view must be returned to our activity
		return v;
	}

	/**
	 * Renvoi les infos en fonction par rapport a l'emplacement dans le LayOut
	 * Et modifie le layout en fonction du contenu du texte
	 */

	public void setTextMessage(View v, int idText, String text) {
		((TextView) v.findViewById(idText)).setText(text);
	}

	/**
	 * A date shows only when it differs from lastDate, the previous message's. Example: two
	 * messages in a row with the same date string show it once.
	 */
	public void setDateMessage(View v, int idDate, String date) {
		if (date != null && !date.equals(lastDate)) {

			// On va recup date
			TextView tv = ((TextView) v.findViewById(idDate));
			tv.setVisibility(View.VISIBLE);
			tv.setText(date);
			// date en cours //
			lastDate = date;
		} else {
			// On va invisible date
			v.findViewById(idDate).setVisibility(View.GONE);
		}
	}

	// Construction //
	public ATChatMessageAdapter(Context context, int layout,
			ArrayList<ATChatMessage> arrayListMessage) {
		super(context, layout, arrayListMessage);
		this.arrayListMessage = arrayListMessage;
		this.layout = layout;
	}
}
