package unnamed;

import com.pelsavia.imsdk.contact.model.ContactEntity;

import java.util.Comparator;

/** Orders contacts by their sort initial (ContactEntity.generatePy), "#" last, then by the name shown. */
public class ContactPinyinComparator implements Comparator<ContactEntity> {
    @Override
    public int compare(ContactEntity a, ContactEntity b) {
        String pa = a.py == null ? "#" : a.py;
        String pb = b.py == null ? "#" : b.py;
        if (!pa.equals(pb)) {
            return "#".equals(pa) ? 1 : "#".equals(pb) ? -1 : pa.compareTo(pb);
        }
        return String.valueOf(a.getNickNameOrRemark()).compareToIgnoreCase(String.valueOf(b.getNickNameOrRemark()));
    }
}
