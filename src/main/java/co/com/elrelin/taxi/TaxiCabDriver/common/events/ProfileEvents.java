/*
 * Message types for profile actions: switching, creating, deleting and updating. Each holds one
 * final String set by its constructor.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.events;

public class ProfileEvents {

    public static class SwitchToProfile {

        public final String newProfileName;



        public SwitchToProfile(String newProfileName) {
            this.newProfileName = newProfileName;

        }

    }

    public static class CreateNewProfile {

        public final String newProfileName;

        public CreateNewProfile(String newProfileName) {

            this.newProfileName = newProfileName;
        }
    }

    public static class DeleteProfile {

        public final String profileName;

        /**
         * The parameter name differs from the field's name; the value is stored unchanged as
         * profileName.
         */
        public DeleteProfile(final String profileNameToDelete) {

            this.profileName = profileNameToDelete;
        }
    }

    public static class UpdateProfile {

        /**
         * Holds whatever request text the sender passes; nothing here parses or checks it.
         */
        public final String profileRqst;

        public UpdateProfile(String profileRqst) {
            this.profileRqst = profileRqst;
        }
    }
}
