package net.cylalix.app.eyu.entity;

/** The SMS code reply (Gson): result and userPhoneInfo, which holds the code sent to the phone. */
public class PhoneActCode {

    private String result;
    private UserPhoneInfo userPhoneInfo;

    public String getResult() {
        return result;
    }

    public UserPhoneInfo getUserPhoneInfo() {
        return userPhoneInfo;
    }

    public static class UserPhoneInfo {
        private String actCode;
        private String phone;
        /** When the code stops being valid, epoch ms. */
        private long valid;
        /** The platform code the code was asked for. */
        private String key;

        public String getActCode() {
            return actCode;
        }

        public String getPhone() {
            return phone;
        }

        public long getValid() {
            return valid;
        }

        public void setValid(long valid) {
            this.valid = valid;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
