/*
 * Compound view that inflates the switch-pin layout into itself and offers setImage to change its
 * type icon.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.melnero.leyard.planarhome.R;

public class SwitchPin extends LinearLayout
{
    private ImageView mTypeImage;

    public SwitchPin(Context context)
    {
        super(context);
        init(context, null);
    }

    public SwitchPin(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout as a child, so the findViewById below
        // searches inside it.
        View view = inflater.inflate(R.layout.layout_switch_pin, this);

        mTypeImage = view.findViewById(R.id.type_image);
    }

    /**
     * Takes a drawable resource id and shows it in the type image.
     */
    public void setImage(int image)
    {
        mTypeImage.setImageResource(image);
    }
}
