/*
 * Empty abstract layer between UtilityBase and the list helpers.
 */
package iterables;

import common.UtilityBase;

public abstract class AbstractListUtils extends UtilityBase {
}
