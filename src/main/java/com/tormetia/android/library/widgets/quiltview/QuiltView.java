package com.tormetia.android.library.widgets.quiltview;

import android.content.Context;
import android.widget.FrameLayout;

import com.tormetia.android.library.models.PageLayout.PageLayoutPatch;

import java.util.ArrayList;

/**
 * Lays patches out on a grid of square cells: each patch, in order, takes the first free block of
 * its width and height, scanning rows from the top and columns from the left.
 */
public class QuiltView extends FrameLayout {
	private final int _columns, _cellSize;
	private int _childPadding = 0;
	private final ArrayList<PageLayoutPatch> _patches = new ArrayList<PageLayoutPatch>();

	public QuiltView(Context context, boolean isVertical, int columns, int screenWidth, int screenHeight,
			int cellSize, int gutter) {
		super(context);
		_columns = columns;
		_cellSize = cellSize;
	}

	public void setChildPadding(int padding) {
		_childPadding = padding;
	}

	public void addPatchViews(ArrayList<PageLayoutPatch> patches) {
		_patches.addAll(patches);
		for (PageLayoutPatch patch : patches) {
			if (patch.getView() != null) {
				addView(patch.getView());
			}
		}
		refresh();
	}

	public void refresh() {
		ArrayList<boolean[]> taken = new ArrayList<boolean[]>();
		for (PageLayoutPatch patch : _patches) {
			int width = Math.min(Math.max(patch.getWidth(), 1), _columns);
			int height = Math.max(patch.getHeight(), 1);
			int row = 0, column = 0;
			while (!isFree(taken, row, column, width, height)) {
				if (++column + width > _columns) {
					column = 0;
					row++;
				}
			}
			for (int r = row; r < row + height; r++) {
				while (taken.size() <= r) {
					taken.add(new boolean[_columns]);
				}
				for (int c = column; c < column + width; c++) {
					taken.get(r)[c] = true;
				}
			}
			if (patch.getView() != null) {
				LayoutParams params = new LayoutParams(width * _cellSize, height * _cellSize);
				params.leftMargin = column * _cellSize;
				params.topMargin = row * _cellSize;
				patch.getView().setLayoutParams(params);
				patch.getView().setPadding(_childPadding, _childPadding, _childPadding, _childPadding);
			}
		}
		requestLayout();
	}

	private static boolean isFree(ArrayList<boolean[]> taken, int row, int column, int width, int height) {
		for (int r = row; r < row + height && r < taken.size(); r++) {
			for (int c = column; c < column + width; c++) {
				if (taken.get(r)[c]) {
					return false;
				}
			}
		}
		return true;
	}
}
