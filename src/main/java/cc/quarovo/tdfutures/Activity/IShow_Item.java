/*
 * Declares the title, layout ids, page numbers, per-position view filling and change hook that an
 * item source supplies.
 */
package cc.quarovo.tdfutures.Activity;

import android.view.View;

interface IShow_Item {
    String GetTitle();

    int GetLayoutID();

    int GetScrollPanelID();

    int GetPageCur();

    int GetPageTotal();

    void UpdateContentView(View view, int position, boolean isSpread);

    void DataChanged();
}
