/*
 * Holds one lazily created, process-wide instance of each option list, so every screen reads the
 * same selector objects through the getters. Each nested class only passes a key array and a
 * string-array resource to SelectorBase. The position-keyed lists pass null, and the three gender
 * lists share GENDER_KEYS. Because the gender keys 1, 2 and 4 are distinct bits, any set of sought
 * genders has its own sum from 1 to 7. MustacheMatchGender relies on this to store and test a
 * choice.
 */
package com.ixrovio.library.selector.manager;

import com.ixrovio.library.R;
import com.ixrovio.library.selector.SelectorBase;

/**
 * The app's option lists (religion, church, gender, body details, marital status), one shared
 * selector each. Option keys are "1" to "n" in list order, except for the genders: "1" man,
 * "2" woman, "4" couple, which are also their flags in a match-gender sum.
 */
public class SelectorManager {

    private static final String MALE = "1";
    private static final String FEMALE = "2";
    private static final String COUPLE = "4";
    /**
     * Listed as man, woman, couple; for couples the key "4" differs from the list position 3,
     * unlike the lists keyed by order.
     */
    private static final String[] GENDER_KEYS = {MALE, FEMALE, COUPLE};

    /**
     * Stays null until the first getInstance call and is then kept for the life of the process.
     */
    private static SelectorManager instance;

    /**
     * Each selector is built once together with the manager, so every caller gets the same object.
     */
    private final MustacheReligion religion = new MustacheReligion();
    private final MustacheChurchServiceCycle churchServiceCycle = new MustacheChurchServiceCycle();
    private final MustacheChurchBranch churchBranch = new MustacheChurchBranch();
    private final MustacheGender gender = new MustacheGender();
    private final MustacheGenderShort genderShort = new MustacheGenderShort();
    private final MustacheMatchGender matchGender = new MustacheMatchGender();
    private final MustacheHeight height = new MustacheHeight();
    private final MustacheBodyType bodyType = new MustacheBodyType();
    private final MustacheEthnicity ethnicity = new MustacheEthnicity();
    private final MustacheEducation education = new MustacheEducation();
    private final MustacheMaritalStatus maritalStatus = new MustacheMaritalStatus();

    /**
     * Synchronized so two threads calling at once cannot each build a manager; every later call
     * returns the first one.
     */
    public static synchronized SelectorManager getInstance() {
        if (instance == null) {
            instance = new SelectorManager();
        }
        return instance;
    }

    public MustacheReligion getReligion() {
        return religion;
    }

    public MustacheChurchServiceCycle getChurchServiceCycle() {
        return churchServiceCycle;
    }

    public MustacheChurchBranch getChurchBranch() {
        return churchBranch;
    }

    public MustacheGender getGender() {
        return gender;
    }

    public MustacheGenderShort getGenderShort() {
        return genderShort;
    }

    public MustacheMatchGender getMatchGender() {
        return matchGender;
    }

    public MustacheHeight getHeight() {
        return height;
    }

    public MustacheBodyType getBodyType() {
        return bodyType;
    }

    public MustacheEthnicity getEthnicity() {
        return ethnicity;
    }

    public MustacheEducation getEducation() {
        return education;
    }

    public MustacheMaritalStatus getMaritalStatus() {
        return maritalStatus;
    }

    /**
     * Religion (denomination).
     */
    public static class MustacheReligion extends SelectorBase {
        /**
         * Constructors are package-private, so outside code obtains selectors only through the
         * manager.
         */
        MustacheReligion() {
            super(null, R.array.selector_religion);
        }
    }

    /**
     * How often one goes to church.
     */
    public static class MustacheChurchServiceCycle extends SelectorBase {
        MustacheChurchServiceCycle() {
            super(null, R.array.selector_church_service_cycle);
        }
    }

    /**
     * The church one was raised in.
     */
    public static class MustacheChurchBranch extends SelectorBase {
        MustacheChurchBranch() {
            super(null, R.array.selector_church_branch);
        }
    }

    /**
     * One's own gender.
     */
    public static class MustacheGender extends SelectorBase {
        MustacheGender() {
            super(GENDER_KEYS, R.array.selector_gender);
        }

        /**
         * The constant is on the left of equals, so a null or unknown key gives false instead of
         * throwing.
         */
        public boolean isMale(String gender) {
            return MALE.equals(gender);
        }

        public boolean isFemale(String gender) {
            return FEMALE.equals(gender);
        }

        /**
         * Keys are compared as whole strings, so a match-gender sum such as "5" is not taken for a
         * couple here.
         */
        public boolean isCouple(String gender) {
            return COUPLE.equals(gender);
        }
    }

    /**
     * One's own gender with short labels, for one-line profile summaries.
     */
    public static class MustacheGenderShort extends SelectorBase {
        MustacheGenderShort() {
            super(GENDER_KEYS, R.array.selector_gender_short);
        }
    }

    /**
     * The genders one is seeking, stored as the sum of their keys (1 men, 2 women, 4 couples).
     */
    public static class MustacheMatchGender extends SelectorBase {

        /**
         * All genders.
         */
        public String totalKey = String.valueOf(Integer.parseInt(MALE) + Integer.parseInt(FEMALE) + Integer.parseInt(COUPLE));
        /**
         * The default seeking of a man: women.
         */
        public String matchGender4Male = FEMALE;
        /**
         * The default seeking of a woman: men.
         */
        public String matchGender4Female = MALE;
        /**
         * The default seeking of a couple: couples.
         */
        public String matchGender4Couple = COUPLE;

        /**
         * Uses the same keys as the single-gender lists, so each listed option is one bit; a
         * combined choice such as "3" is a sum, not a list key.
         */
        MustacheMatchGender() {
            super(GENDER_KEYS, R.array.selector_match_gender);
        }

        /**
         * Whether the gender with this key is among the sum.
         */
        public boolean isContains(int selectedSum, int key) {
            // True only when every bit of key is set in the sum. For example, sum 5 (men and
            // couples) with key 4 gives 5 & 4 = 4, true, and with key 2 gives 0, false. A key that
            // is itself a sum, like 3, needs both of its bits.
            return (selectedSum & key) == key;
        }
    }

    /**
     * Height, in feet and inches with centimetres.
     */
    public static class MustacheHeight extends SelectorBase {
        MustacheHeight() {
            super(null, R.array.selector_height);
        }
    }

    /**
     * Body type.
     */
    public static class MustacheBodyType extends SelectorBase {
        MustacheBodyType() {
            super(null, R.array.selector_body_type);
        }
    }

    /**
     * Ethnicity.
     */
    public static class MustacheEthnicity extends SelectorBase {
        MustacheEthnicity() {
            super(null, R.array.selector_ethnicity);
        }
    }

    /**
     * Highest education.
     */
    public static class MustacheEducation extends SelectorBase {
        MustacheEducation() {
            super(null, R.array.selector_education);
        }
    }

    /**
     * Marital status.
     */
    public static class MustacheMaritalStatus extends SelectorBase {
        MustacheMaritalStatus() {
            super(null, R.array.selector_marital_status);
        }
    }
}
