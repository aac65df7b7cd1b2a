package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The child views of one missed-calls row, looked up once in newView.
 */
public class MissedCallViewHolder {
	public TextView nameText;
	public TextView numberText;
	public TextView dateText;
	public ImageView callTypeIcon;
	public LinearLayout aboutButton;
	public LinearLayout deleteLayout;
	public LinearLayout aboutLayout;
	public LinearLayout deleteImageLayout;
	public LinearLayout dialLayout;
}
