package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The child views of one recent-calls row, looked up once in newView.
 */
public class CallLogViewHolder {
	public TextView nameView;
	public TextView numberView;
	public TextView dateView;
	public ImageView callTypeIcon;
	public LinearLayout aboutButton;
	public LinearLayout deleteLayout;
	public LinearLayout aboutLayout;
	public LinearLayout deleteImageLayout;
	public LinearLayout callLayout;
}
