/*
 * Tool menu fragment with three entries that open the movement category, food list and gadget
 * category screens. onCreateView inflates the layout, sets the title, hides the back button and
 * wires each entry to the startActivity helper of BaseFragment.
 */
package cc.the6.fitness.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.the6.fitness.R;

public class ToolFragment extends BaseFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself. The back button below is made INVISIBLE rather than GONE, so it keeps its space
        // in the layout.
        final View view = inflater.inflate(R.layout.fragment_tool, container, false);
        ((TextView) view.findViewById(R.id.title)).setText("工具");
        ((ImageView) view.findViewById(R.id.back)).setVisibility(View.INVISIBLE);

        //运动
        RelativeLayout vMovementLayout = (RelativeLayout) view.findViewById(R.id.movement_layout);
        // Each entry only launches an activity by class and passes no extras.
        vMovementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MovementCategoryActivity.class);
            }
        });

        RelativeLayout vEatLayout = (RelativeLayout) view.findViewById(R.id.eat_layout);
        vEatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(EatListActivity.class);
            }
        });

        //小工具
        RelativeLayout vGadgetLayout = (RelativeLayout) view.findViewById(R.id.gadget_layout);
        vGadgetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GadgetCategoryActivity.class);
            }
        });

        return view;
    }
}
