/*
 * STAND-IN for com.google.firebase.dynamiclinks.DynamicLink and its builders (firebase-dynamic-links).
 * Why: the real buildShortDynamicLink() asks Google's link server, which fails here (ApiException
 * 17) and is shut down. This stand-in shortens locally: it writes the long link in the Firebase
 * form (prefix/?link=..&apn=..&amv=..&utm_source=..&utm_medium=..&utm_campaign=..&st=..&sd=..&si=..),
 * and the short link is the domain prefix + "/" + the first 8 characters of the URL-safe Base64
 * SHA-256 of that long link (stable: the same long link always gives the same short link). The
 * short link is remembered so FirebaseDynamicLinks.getDynamicLink resolves it back to the link and
 * its utm_* parameters in this process. The Task is already complete; it fails with
 * IllegalArgumentException when the link or the domain prefix is missing.
 * Members the app calls: Builder.setLink, setDomainUriPrefix, setAndroidParameters,
 * setGoogleAnalyticsParameters, setSocialMetaTagParameters, buildShortDynamicLink;
 * AndroidParameters.Builder(String).setMinimumVersion(int).build();
 * GoogleAnalyticsParameters.Builder().setSource/setMedium/setCampaign(String).build();
 * SocialMetaTagParameters.Builder().setTitle/setDescription(String).setImageUrl(Uri).build().
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds Firebase-style dynamic links without any network: the builders only collect the link, the
 * domain prefix and the Android, analytics and social parameters, and buildShortDynamicLink()
 * turns them into a long link, derives a short link from it and registers that pair with
 * FirebaseDynamicLinks so getDynamicLink can resolve it later in the same process.
 */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private GoogleAnalyticsParameters analyticsParameters;
        private SocialMetaTagParameters socialParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters parameters) {
            this.analyticsParameters = parameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            this.socialParameters = parameters;
            return this;
        }

        /**
         * In this stub the returned Task is already complete when it is returned, whether it
         * succeeded or failed, unlike the Firebase SDK, whose Task completes only after a request
         * to Google's server.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null || domainUriPrefix.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("A link and a domain URI prefix are required"));
            }
            String prefix = domainUriPrefix.endsWith("/")
                    ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
            Uri.Builder longLink = Uri.parse(prefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString());
            Bundle utm = new Bundle();
            if (androidParameters != null) {
                longLink.appendQueryParameter("apn", androidParameters.packageName);
                if (androidParameters.minimumVersion > 0) {
                    longLink.appendQueryParameter("amv", Integer.toString(androidParameters.minimumVersion));
                }
            }
            if (analyticsParameters != null) {
                put(longLink, utm, "utm_source", analyticsParameters.source);
                put(longLink, utm, "utm_medium", analyticsParameters.medium);
                put(longLink, utm, "utm_campaign", analyticsParameters.campaign);
            }
            if (socialParameters != null) {
                put(longLink, null, "st", socialParameters.title);
                put(longLink, null, "sd", socialParameters.description);
                put(longLink, null, "si", socialParameters.imageUrl == null ? null : socialParameters.imageUrl.toString());
            }
            // In this stub the short link is the prefix plus the first 8 URL-safe Base64
            // characters of the long link's SHA-256, so identical builder input always yields the
            // identical short link; the Firebase SDK gets its short link from Google's server
            // instead.
            final Uri shortLink = Uri.parse(prefix + "/" + shortHash(longLink.build().toString()));
            FirebaseDynamicLinks.remember(shortLink, new PendingDynamicLinkData(link, utm));
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }

        private static void put(Uri.Builder uri, Bundle utm, String name, String value) {
            if (value == null) {
                return;
            }
            uri.appendQueryParameter(name, value);
            if (utm != null) {
                utm.putString(name, value);
            }
        }

        private static String shortHash(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 8);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {
        final String source;
        final String medium;
        final String campaign;

        GoogleAnalyticsParameters(String source, String medium, String campaign) {
            this.source = source;
            this.medium = medium;
            this.campaign = campaign;
        }

        public static final class Builder {
            private String source;
            private String medium;
            private String campaign;

            public Builder() {
            }

            public Builder setSource(String source) {
                this.source = source;
                return this;
            }

            public Builder setMedium(String medium) {
                this.medium = medium;
                return this;
            }

            public Builder setCampaign(String campaign) {
                this.campaign = campaign;
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(source, medium, campaign);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder() {
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
