package unnamed;

public final class MenuItem {

	/** 親メニュー */
	public MenuItem parent;

	/** 子メニュー */
	private MenuItem[] children;

	/** 識別子 */
	public short id;

	/** 選択番号 */
	public byte selected;

	/** 無効フラグ */
	private boolean disabled;

	/**
	 * コンストラクタ
	 * @param parent 親メニュー
	 * @param id 識別子
	 */
	public MenuItem(MenuItem parent, int id) {
		this.parent = parent;
		this.id = (short) id;
		this.disabled = false;
	}

	/**
	 * 子メニュー群を生成する
	 * @param ids 識別子配列
	 */
	public final void createItems(int[] ids) {
		// Rebuilding discards the old children and resets the selection to the first entry; a null
		// ids array leaves children null.
		children = null;
		selected = 0;

		if (ids != null) {
			children = new MenuItem[ids.length];
			for (int i = 0; i < children.length; ++i) {
				children[i] = new MenuItem(this, ids[i]);
			}
		}
	}

	/**
	 * 選択番号を初期化する
	 */
	public final void resetSelection() {
		selected = 0;
	}

	/**
	 * 選択を無効化にする
	 */
	public final void disable() {
		disabled = true;
	}

	/**
	 * 選択を有効化にする
	 */
	public final void enable() {
		disabled = false;
	}

	/**
	 * 子メニューの総数を取得する
	 * @return 子メニューの総数
	 */
	public final int getChildCount() {
		return children.length;
	}

	/**
	 * 識別子から対象のメニューを検索する
	 * @param id 識別子
	 * @return 対象のメニュー
	 */
	public final MenuItem findById(int id) {
		for (int index = 0; index < children.length; ++index) {
			if (children[index].id == id) {
				return children[index];
			}
		}
		return null;
	}

	/**
	 * 子メニューの総数を取得する
	 * @return 子メニューの総数
	 */
	public final int getItemCount() {
		return children.length;
	}

	/**
	 * 指定された番号の子メニューを取得する
	 * @param index 子メニュー番号
	 * @return 対象の子メニュー
	 */
	public final MenuItem getItem(int index) {
		return children[index];
	}

	/**
	 * 現在選択されている子メニューを取得する
	 * @return 現在選択されている子メニュー
	 */
	public final MenuItem getSelected() {
		// Throws if there are no children, because selected is then 0 and out of range.
		return children[selected];
	}

	/**
	 * 指定された番号を選択する
	 * @param index 子メニュー番号
	 * @return 選択された場合は真
	 */
	public final boolean select(int index) {
		// Disabled children cannot be selected; an out-of-range or disabled index leaves the
		// selection unchanged and returns false.
		if (index < 0 || index > children.length - 1 || children[index].disabled) {
			return false;
		}
		// The index is cast to byte, so it only holds for indexes up to 127.
		selected = (byte) index;
		return true;
	}

	/**
	 * 選択番号を1つ進める
	 * @param cycle 終端まで達したときに先頭へと循環させる
	 */
	public final void moveNext(boolean cycle) {
		if (!hasEnabledChild()) {
			return;
		}
		++selected;
		if (selected >= getChildCount()) {
			if (cycle) {
				selected = 0;
			} else {
				movePrevious(false);
				return;
			}
		}
		// Skips disabled children by recursing; past the end without cycling it turns back to the last
		// enabled child, and with no child enabled it does not move.
		if (children[selected].disabled) {
			moveNext(cycle);
		}
	}

	/**
	 * 選択番号を1つ戻す
	 * @param cycle 始点まで達したときに終端へと循環させる
	 */
	public final void movePrevious(boolean cycle) {
		if (!hasEnabledChild()) {
			return;
		}
		--selected;
		if (selected < 0) {
			if (cycle) {
				selected = (byte) (getChildCount() - 1);
			} else {
				moveNext(false);
				return;
			}
		}
		// Same skip as moveNext; before the start without cycling it turns forward to the first
		// enabled child.
		if (children[selected].disabled) {
			movePrevious(cycle);
		}
	}

	/**
	 * 有効な子メニューがあるかを調べる
	 * @return 有効な子メニューがある場合は真
	 */
	private boolean hasEnabledChild() {
		for (int index = 0; index < children.length; ++index) {
			if (!children[index].disabled) {
				return true;
			}
		}
		return false;
	}

}
