/*
 * Orders name records by language id ascending, then by name id, so each language's records sit
 * together with the lower name id first.
 */
package com.cysaza.bianjixingpad.ui.fontname;

import java.util.Comparator;

class NameRecordComparator
    implements Comparator
{
	final FontNameTable owner;
	NameRecordComparator(FontNameTable owner){
		this.owner = owner;
	}
    public int compareRecords(NameRecord one, NameRecord two)
    {
        // For example, (1033, 4) against (1033, 1) gives 3, which places the name id 1 record
        // first.
        int id = one.languageId() - two.languageId();
        int nameId = one.nameId() - two.nameId();
       
		if (id == 0)
      		return (nameId);		
        else
        	return (id);		
    }


    @Override
    public int compare(Object one, Object two)
    {
        return compareRecords((NameRecord)one, (NameRecord)two);
    }


}
