package f1;

import i1.ReferenceItem;

import java.util.ArrayList;

/**
 * What the reference list reports to its screen: the list after a removal, and a field edit
 * (fieldType 1 name, 2 company, 3 designation, 4 phone, 5 email).
 */
public interface ReferenceListener {
    void onReferencesChanged(int position, ArrayList<ReferenceItem> referenceArrayList);

    void onFieldChanged(int position, String value, int fieldType);
}
