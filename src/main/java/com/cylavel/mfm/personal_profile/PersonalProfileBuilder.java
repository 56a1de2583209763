/*
 * Collects edited profile fields into a PersonalProfileData ready to send. Addresses and phones
 * are kept in maps keyed by their type string, so a later call for the same type replaces the
 * earlier entry. build copies the current map values into new lists and adds the email. setAddress
 * reads the store's addresses to reuse an existing address's id and country, so the store must
 * already hold a loaded profile before it is called.
 */
package com.cylavel.mfm.personal_profile;

import android.text.Editable;

import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.personal_profile.json.Address;
import com.cylavel.mfm.personal_profile.json.Country;
import com.cylavel.mfm.personal_profile.json.PersonalProfileData;
import com.cylavel.mfm.personal_profile.json.Phone;
import com.cylavel.mfm.personal_profile.json.State;
import com.cylavel.mfm.util.UsaStatesSupportUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class PersonalProfileBuilder {

    private final PersonalProfileStore store;

    private String email;

    /**
     * Country given to every address that has no stored address of the same type. All of them
     * share this one instance.
     */
    private static final Country usCountry;

    static {
        usCountry = new Country();
        usCountry.code = "US";
        usCountry.name = "USA";
    }

    private Map<String, Phone> phonesByType = new HashMap<>(3);

    private Map<String, Address> addressesByType = new HashMap<>(2);

    PersonalProfileBuilder(PersonalProfileStore store) {
        this.store = store;
    }


    PersonalProfileBuilder setEmail(String value) {
        email = value;

        return this;
    }

    PersonalProfileBuilder setAddress(String type, CharSequence address1, CharSequence address2, CharSequence city, CharSequence state, CharSequence zip) {
        Address original = findAddress(type);
        // The type is skipped only when nothing is stored for it and every field is empty. A
        // stored address whose fields are all blank still produces an entry, so the cleared
        // address is submitted. address1, address2 and city are dereferenced below, so they must
        // not be null once this check passes.
        if (null == original &&
            StringUtils.isEmpty(address1) &&
            StringUtils.isEmpty(address2) &&
            StringUtils.isEmpty(city) &&
            StringUtils.isEmpty(state) &&
            StringUtils.isEmpty(zip))
            return this;

        Address address = new Address();
        address.type = type;
        address.address1 = address1.toString().trim();
        address.address2 = address2.toString().trim();
        address.city = city.toString().trim();
        // State is set only when text was entered. The same text is converted into both a state
        // code and a state name by UsaStatesSupportUtils.
        if (!StringUtils.isEmpty(state)) {
            address.state = new State();
            address.state.code = UsaStatesSupportUtils.toStateCode(state.toString());
            address.state.name = UsaStatesSupportUtils.toStateName(state.toString());
        }
        address.zip = TextUtil.stripNonNumeric(zip);

        // A new address gets the US country. An address already in the store keeps its stored id
        // and country.
        if (null == original)
            address.country = usCountry;
        else {
            address.id = original.id;
            address.country = original.country;
        }

        addressesByType.put(type, address);

        return this;
    }

    PersonalProfileBuilder setPhone(String type, Editable phoneNumber, Editable phoneNumberExt) {
        // An empty number removes any phone of this type added earlier, so build leaves it out.
        // The extension is optional and is trimmed only when present.
        if (StringUtils.isEmpty(phoneNumber))
            phonesByType.remove(type);
        else {
            Phone phone = new Phone();
            phone.type = type;
            phone.number = TextUtil.stripNonNumeric(phoneNumber);
            if (null != phoneNumberExt)
                phone.extension = phoneNumberExt.toString().trim();

            phonesByType.put(type, phone);
        }
        return this;
    }


    PersonalProfileData build() {
        PersonalProfileData profileData = new PersonalProfileData();
        profileData.phones = new ArrayList<>(phonesByType.values());

        profileData.addresses = new ArrayList<>(addressesByType.values());
        profileData.email = email;
        return profileData;
    }

    /**
     * Scans the store's addresses and returns the first one whose type equals the argument.
     * Returns null when none match.
     */
    private Address findAddress(String type) {
        for (Address address : store.getAddresses()) {
            if (type.equals(address.type))
                return address;
        }
        return null;
    }

}
