/*
 * Drives a pop-up chooser of fleet groups and cars shown in a TransparentDialog, with a button in
 * the host view that opens and closes it. The constructor builds the whole dialog once; after
 * that, show, hide and toggle only change whether it is visible. Typing in the dialog's text field
 * filters the adapter. A choice made through the adapter passes through a wrapper that first
 * relabels the button and then tells the caller's listener.
 */
package com.renrador.android.controller;

import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.adapter.SelectBoxAdapter;
import com.renrador.android.callback.OnCarChooseListener;
import com.renrador.android.dialog.TransparentDialog;
import com.renrador.android.json.LoaderListener;
import com.renrador.android.manager.CGFManager;
import com.renrador.android.manager.CGFManagerImpl;
import com.renrador.android.model.Car;
import com.renrador.android.model.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the activity as its base Context, so resources and services resolve through the activity.
 */
public class SelectBoxController extends ContextWrapper {

    MainActivity activity;
    private final View root;
    /**
     * Supplies the groups and cars put in items and the cars looked up for the button text.
     */
    CGFManager manager;
    List<Unit> items;
    LoaderListener<Unit> selectedItem;
    private TransparentDialog transparentDialog;
    private SelectBoxAdapter adapter;
    private ExpandableListView listView;
    private Button button;
    private OnCarChooseListener listener;
    private boolean selectAllEnable;


    /**
     * The listener may be null, and prepareView is called last because it needs every field set
     * above.
     */
    public SelectBoxController(MainActivity activity, View root, CGFManager manager, OnCarChooseListener listener, boolean selectAllEnable) {
        super(activity);
        this.root = root;
        this.activity = activity;
        this.manager = manager;
        this.listener = listener;
        this.selectAllEnable = selectAllEnable;
        prepareView(listener);
    }

    private void prepareView(OnCarChooseListener listener) {
        transparentDialog = new TransparentDialog(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated with no parent because the dialog becomes its container through setContentView.
        View rootSelect = inflater.inflate(R.layout.selectbox, null);
        transparentDialog.setContentView(rootSelect);

        listView = rootSelect.findViewById(R.id.expandable);
        // Items are filled before the adapter is built, and the adapter receives this controller.
        prepareItems();
        // The adapter gets the activity's own manager, cast to CGFManagerImpl, rather than the
        // manager passed in here. It also gets the wrapped listener, so any choice it reports also
        // updates the button.
        adapter = new SelectBoxAdapter(activity, ((CGFManagerImpl) activity.getManager()), this, injectToListener(), selectAllEnable);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        // The adapter handles both child clicks and group clicks.
        listView.setOnChildClickListener(adapter);
        listView.setOnGroupClickListener(adapter);

        EditText editText = rootSelect.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs after each edit with the field's whole current text, not just the
                // changed part.
                adapter.getFilter().filter(editable.toString());
            }
        });

        // The button is looked up in the host root, not in the dialog, and may be missing; without
        // it the dialog opens only through show or toggle, and setSelectedBtnText does nothing.
        this.button = root.findViewById(R.id.selectBoxButton);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggle();
                }
            });
        }

    }

    /**
     * Returns a wrapper that relabels the button before passing the position on; when the outer
     * listener is null, forwarding is skipped.
     */
    private OnCarChooseListener injectToListener() {
        return new OnCarChooseListener() {
            @Override
            public void onCarChoose(Integer position) {
                setSelectedBtnText(position);
                if (listener != null) {
                    listener.onCarChoose(position);
                }
            }
        };
    }

    /**
     * Groups come first and cars after, each in the order the manager returns them, so this one
     * list mixes both kinds of Unit.
     */
    private void prepareItems() {
        items = new ArrayList<Unit>();
        items.addAll(manager.getFleetGroupsList());
        items.addAll(manager.getCarsForFleet());
    }

    /**
     * The position indexes manager.getFleetCars(), giving text like "name number". Null means all
     * objects were chosen and shows the allObjects string. Without the button in root there is no
     * text to set.
     */
    public void setSelectedBtnText(Integer position) {

        if (button == null) {
            return;
        }
        if (position != null) {
            button.setText(manager.getFleetCars().get(position).getName() + " " + manager.getFleetCars().get(position).getNumber());
        } else {
            button.setText(R.string.allObjects);

        }
    }

    public void show() {
        transparentDialog.show();
    }

    public void hide() {
        transparentDialog.dismiss();
    }

    /**
     * Uses the dialog's own showing state, so repeated calls alternate between opening and closing
     * it.
     */
    public void toggle() {
        if (transparentDialog.isShowing()) {
            transparentDialog.dismiss();
        } else {
            transparentDialog.show();
        }
    }


}
