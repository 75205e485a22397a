/*
 * Stand-in for the Socialize SDK's share bar (a sharing and sign-in service, not rebuilt here): it
 * only shows the name of the entity it is set to, so the puzzle layouts can hold it.
 */
package com.socialize.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.socialize.entity.Entity;

public class ActionBarView extends TextView {

	private Entity entity;

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public void refresh() {
		setText(entity == null ? "" : entity.getName());
	}
}
