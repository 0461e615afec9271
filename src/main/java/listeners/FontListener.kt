/*
 * Lets the font list report which font the user picked.
 */
package listeners

import com.jalsavan.smartnightclock.datalayers.model.FontModel

interface FontListener {
    fun onFontSelected(fontModel: FontModel)
}
