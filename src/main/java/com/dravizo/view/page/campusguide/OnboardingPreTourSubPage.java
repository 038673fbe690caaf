/*
 * Runs the onboarding screen in two steps: a role choice over rotating round tile images, then a
 * tour of pages stepped through with a bottom button. Nothing is shown until refreshUIRun finds
 * the school, the app configuration and every tile image it needs in the cache. The model
 * listeners call refreshUI again until that happens, and the initialized flag then stops any
 * further setup. Picking student or faculty/staff saves the choice and hides the choice panel;
 * picking visitor or skipping saves it and closes the page. On the last tour page the button opens
 * registration, and the pager background blends between per-page colors while scrolling.
 */
package com.dravizo.view.page.campusguide;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnPageChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub page displayed at the start of the app, before registration. Allows the
 * user to pick his/her role in the school (student, faculty/staff or visitor).
 * <p>
 * It also displays a basic tour.
 */
public class OnboardingPreTourSubPage extends AbstractSubPage {

  private View initialChoicesContainer;
  private OLLButton studentButton;
  private OLLButton facultyStaffButton;
  private OLLButton visitorButton;
  private WebRoundImageView roundTileImage1;
  private WebRoundImageView roundTileImage2;
  private WebRoundImageView roundTileImage3;
  private WebRoundImageView roundTileImage4;
  private WebRoundImageView roundTileImageMain;
  private TextView schoolNameTextView;
  private View viewPagerContainer;
  private OLLViewPagerWrapper viewPager;

  private View bottomActionButtonBackground;
  private TextView bottomActionButton;

  /**
   * Set only after initializeAfterLoad has run, so refreshUIRun does the one-time setup once even
   * though several model events keep calling it.
   */
  private boolean initialized = false;

  /**
   * One color per tour page, in the order events, alerts, find, social. These match pager indices
   * 0 to 3 and are also used as the text shadow colors of each page's title and description.
   */
  private final int[] pagesBackgroundColors;

  public OnboardingPreTourSubPage(MainView mainView) {
    super(mainView);

    this.pagesBackgroundColors = new int[] {
        AndroidUtils.getColor(mainView.getController().getMainActivity(), R.color.pretour_background_events),
        AndroidUtils.getColor(mainView.getController().getMainActivity(), R.color.pretour_background_alerts),
        AndroidUtils.getColor(mainView.getController().getMainActivity(), R.color.pretour_background_find),
        AndroidUtils.getColor(mainView.getController().getMainActivity(), R.color.pretour_background_social)
    };
  }

  /**
   * handle a Button from the initial choice being pressed (onClick)
   *
   * @param choice
   */
  private void actionChoiceButton(int choice) {

    // this will make sure the animation will not continue
    this.roundTileImageMain.clearAnimation();

    // Once a choice is made, all five round images lose their URLs. This happens after the
    // rotation timer is cleared, so no repeat callback sets a new URL afterwards.
    this.roundTileImage1.setBitmapUrl(null);
    this.roundTileImage2.setBitmapUrl(null);
    this.roundTileImage3.setBitmapUrl(null);
    this.roundTileImage4.setBitmapUrl(null);
    this.roundTileImageMain.setBitmapUrl(null);

    // The choice is saved before branching, whatever its value. Callers pass 1 for student, 2 for
    // faculty/staff, 3 for visitor and -1 when the pre-tour is skipped.
    this.controller.getSettingsManager().setOnboardingChoice(choice);

    // visitor (3) and skipped pre-tour (-1) close the page directly
    if (choice == 3 || choice == -1) {
      closeSubPage();
    }
    else {
      // Only the choice container is hidden, so the page stays open and the tour pager and bottom
      // button are left in use.
      AndroidUtils.setViewVisibleWithFadeAnimation(this.initialChoicesContainer, View.GONE);
    }
  }

  /**
   * handle action when the bottom button is pressed, moving forward or
   * starting registration
   *
   * @param listener
   */
  private void bottomActionButtonClick(OLLAUIActionListenerCallback listener) {

    // The bottom button's meaning comes from the current index and the live page count. With 4
    // pages, presses at index 0 and 1 just advance. The press at index 2 (count minus 2) also
    // turns the button green with "get started" before moving to index 3, and a press at index 3
    // opens registration. If the social page was removed, the count is 3 and index 1 becomes the
    // switch point.
    int currentPageByIndex = this.viewPager.getCurrentPageByIndex();
    int pagesCount = this.viewPager.getPagesCount();
    if (currentPageByIndex <= pagesCount - 2) {
      if (currentPageByIndex == pagesCount - 2) {
        // moving to the last page
        this.bottomActionButtonBackground.setBackgroundColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.green));
        this.bottomActionButton.setText(R.string.get_started);
        this.bottomActionButton.setTextColor(Color.WHITE);
      }
      this.viewPager.setCurrentPageByIndex(currentPageByIndex + 1, true);
    }
    else if (currentPageByIndex == pagesCount - 1) {
      // With no school loaded, the last-page press does nothing and the page stays open.
      School school = this.controller.getModel().getSchoolInfo().getSchool();
      if (school != null) {
        this.closeSubPage();
        // This page is closed before registration opens with the loaded school. The get-started
        // analytics action is reported only on this path, because the click listener itself was
        // created with an undefined action.
        this.openPage(new RegistrationSubPage(this.mainView, school, true, true));
        listener.onUIActionCompleted(OLLAAppAction.ONBOARDING_GET_STARTED);
      }
    }
  }

  /**
   * return a list of image URL strings to display in the initial screen. This
   * is the union logo image first, then all the images in the CampusGuide
   *
   * @param schoolInfoSubModel
   * @param appConfiguration
   * @param schoolMainUnion
   * @return a new String list, or null if some images are not loaded yet
   */
  private List<String> createTileURLList(SchoolInfoSubModel schoolInfoSubModel, AppConfiguration appConfiguration, Store schoolMainUnion) {

    // The union logo comes first when it has a logo URL, followed by tiles in category order. An
    // empty return list is possible when there is neither a logo nor any tile.
    List<String> tilesimageurls = new ArrayList<String>();
    String s = null;
    if (schoolMainUnion != null && !Utils.isStringNullOrEmpty(schoolMainUnion.logo_url)) {
      // The cached URL is looked up from the logo's source URL. An empty result means the download
      // is still pending, and the whole method then returns null so the caller retries later.
      s = this.controller.getCustomTilesCachedImagesController().getCachedImageUrl(schoolMainUnion.logo_url);
      // may be null
      if (!Utils.isStringNullOrEmpty(schoolMainUnion.logo_url) && Utils.isStringNullOrEmpty(s)) {
        // we wished to load the image, but has not done so yet
        return null;
      }
      tilesimageurls.add(s);
    }
    // For configured guides, a tile whose own img_url is set but whose resolved URL is still empty
    // makes the method return null. A tile with no img_url is added with whatever getTileImageURL
    // returns.
    if (appConfiguration.has_guide_customization) {
      for (CampusGuideCategory campusGuideCategory : appConfiguration.guide_customization) {
        for (CampusGuideTile campusGuideTile : campusGuideCategory.tiles) {
          s = CampusGuidePage.getTileImageURL(this.controller, campusGuideTile);
          if (!Utils.isStringNullOrEmpty(campusGuideTile.img_url) && Utils.isStringNullOrEmpty(s)) {
            // we wished to load the image, but has not done so yet
            return null;
          }
          tilesimageurls.add(s);
        }
      }
    }
    else {
      // case of an app that has yet to configure the guide_customization
      List<Tuple2NN<String, List<CampusGuideTile>>> categoriesToTiles = new ArrayList<Tuple2NN<String, List<CampusGuideTile>>>();
      // Without a configured guide, the default tiles are collected as category-to-tiles pairs,
      // and their resolved URLs are added without the pending-image check used above.
      CampusGuidePage.addDefaultTiles(this.controller, schoolInfoSubModel, categoriesToTiles);
      for (Tuple2NN<String, List<CampusGuideTile>> categoryToTiles : categoriesToTiles) {
        for (CampusGuideTile campusGuideTile : categoryToTiles.get2()) {
          s = CampusGuidePage.getTileImageURL(this.controller, campusGuideTile);
          tilesimageurls.add(s);
        }
      }
    }

    return tilesimageurls;
  }

  /**
   * @param position
   * @return the background color of the page depending on its position
   */
  private int getPageBackgroundColor(int position) {
    // in case there are more page than theme colors, loop
    return this.pagesBackgroundColors[position % this.pagesBackgroundColors.length];
  }

  /**
   * calls to initialize UI once all information has been loaded
   *
   * @param model
   * @param name
   * @param logoURL
   * @param urlList
   */
  private void initializeAfterLoad(SchoolInfoSubModel model, String name, String logoURL, final List<String> urlList) {

    // A missing configuration or skip_pretour goes straight to actionChoiceButton(-1), which saves
    // -1 and closes the page. In that case no branding, text or images are set.
    AppConfiguration appConfiguration = model.getAppConfiguration();
    if (appConfiguration == null || appConfiguration.skip_pretour) {

      this.actionChoiceButton(-1);

    }
    else {

      this.studentButton.refreshBrandingColor();
      this.facultyStaffButton.refreshBrandingColor();
      this.visitorButton.refreshBrandingColor();

      this.schoolNameTextView.setText(name);
      // The main round image shows the school logo, or the built-in drawable URL that refreshUIRun
      // substitutes when the logo URL is empty.
      this.roundTileImageMain.setBitmapUrl(logoURL);

      if (!urlList.isEmpty()) {

        // The counter lives in a one-element array so the anonymous listener below can keep
        // advancing it. The four tiles first take URLs 0 to 3 modulo the list size. With 2 URLs,
        // for example, they show 0, 1, 0, 1, and the counter ends at 4.
        final int[] index = { 0 };
        this.roundTileImage1.setBitmapUrl(urlList.get((index[0]++) % urlList.size()));
        this.roundTileImage2.setBitmapUrl(urlList.get((index[0]++) % urlList.size()));
        this.roundTileImage3.setBitmapUrl(urlList.get((index[0]++) % urlList.size()));
        this.roundTileImage4.setBitmapUrl(urlList.get((index[0]++) % urlList.size()));

        // An alpha animation from 1 to 1 changes nothing visible. It serves as an endless 3-second
        // timer on the main image, whose repeat callback swaps one tile per cycle.
        // actionChoiceButton stops it with clearAnimation.
        Animation myFadeInAnimation = new AlphaAnimation(1f, 1f);
        myFadeInAnimation.setDuration(3 * 1000);
        myFadeInAnimation.setRepeatCount(Animation.INFINITE);
        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
            // nothing
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
            WebRoundImageView toUse;
            // The tile to replace is picked by the counter modulo 4, and the URL by the counter
            // modulo the list size. With 6 URLs, the first repeat (counter 4) gives tile 1 URL 4,
            // the next gives tile 2 URL 5, and the one after gives tile 3 URL 0.
            switch (index[0] % 4) {
              case 0:
                toUse = OnboardingPreTourSubPage.this.roundTileImage1;
                break;
              case 1:
                toUse = OnboardingPreTourSubPage.this.roundTileImage2;
                break;
              case 2:
                toUse = OnboardingPreTourSubPage.this.roundTileImage3;
                break;
              default:
                toUse = OnboardingPreTourSubPage.this.roundTileImage4;
                break;
            }
            toUse.setBitmapUrl(urlList.get((index[0]++) % urlList.size()));
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // nothing
          }
        });
        this.roundTileImageMain.startAnimation(myFadeInAnimation);
      }

      // remove the social page if the campus wall is not enabled
      if (!model.isCampusWallEnabled()) {
        // Removing index 3 lowers the pager's page count. bottomActionButtonClick reads that
        // count, so the green "get started" switch then happens one page earlier.
        this.viewPager.removeTabViewByIndex(3);
      }

      // The wait view is hidden only on this path. On the skip path the page closes instead.
      this.setWaitViewVisible(false);
    }
  }

  /**
   * To animate the change of color between pages
   *
   * @param position
   * @param positionOffsetPixels
   * @param width
   */
  private void updateBackgroundColor(int position, int positionOffsetPixels, int width) {

    // The next page's color uses position plus 1 modulo the color count, so the last page blends
    // toward the first color.
    int c1 = this.getPageBackgroundColor(position);
    int c2 = this.getPageBackgroundColor(position + 1);
    // The current color is weighted by the remaining width and the next color by the scrolled
    // pixels, using integer division. With a width of 1000 and an offset of 250, w is 750 and each
    // channel is (c1*750 + c2*250)/1000, a quarter of the way to the next color. Math.max keeps
    // the divisor at 1 or more when the view has not been measured yet and the offset is 0.
    int w = Math.max(1, width) - positionOffsetPixels;
    int r = Color.red(c1);
    int g = Color.green(c1);
    int b = Color.blue(c1);
    int r1 = Color.red(c2);
    int g1 = Color.green(c2);
    int b1 = Color.blue(c2);
    int resultColor = Color.rgb(
        (r * w + r1 * positionOffsetPixels) / (w + positionOffsetPixels),
        (g * w + g1 * positionOffsetPixels) / (w + positionOffsetPixels),
        (b * w + b1 * positionOffsetPixels) / (w + positionOffsetPixels));

    this.viewPagerContainer.setBackgroundColor(resultColor);
  }

  @Override
  public int getLayoutID() {
    return R.layout.subpage_onboarding_pre_tour;
  }

  @Override
  public void initComponents(View view) {

    this.initialChoicesContainer = view.findViewById(R.id.subpage_onboarding_pre_tour_initial_choices_container);

    this.roundTileImage1 = (WebRoundImageView) view.findViewById(R.id.subpage_onboarding_pre_tour_round_tile_1);
    this.roundTileImage2 = (WebRoundImageView) view.findViewById(R.id.subpage_onboarding_pre_tour_round_tile_2);
    this.roundTileImage3 = (WebRoundImageView) view.findViewById(R.id.subpage_onboarding_pre_tour_round_tile_3);
    this.roundTileImage4 = (WebRoundImageView) view.findViewById(R.id.subpage_onboarding_pre_tour_round_tile_4);
    this.roundTileImageMain = (WebRoundImageView) view.findViewById(R.id.subpage_onboarding_pre_tour_round_tile_main);

    this.viewPagerContainer = view.findViewById(R.id.subpage_onboarding_pre_tour_pager_container);
    this.viewPager = (OLLViewPagerWrapper) view.findViewById(R.id.subpage_onboarding_pre_tour_view_pager);
    // Swiping is turned off, so pages change only through the bottom button and the back handler.
    // Those are the only places that update the button's label and colors, which keeps the label
    // in step with the page.
    this.viewPager.setSwipeable(false);
    // The first four inflated pages are taken as events, alerts, find and social, in the same
    // order as pagesBackgroundColors.
    TourPageViewHolder pageEvents = new TourPageViewHolder(this.viewPager.getInflatedPageView(0));
    TourPageViewHolder pageAlerts = new TourPageViewHolder(this.viewPager.getInflatedPageView(1));
    TourPageViewHolder pageFind = new TourPageViewHolder(this.viewPager.getInflatedPageView(2));
    TourPageViewHolder pageSocial = new TourPageViewHolder(this.viewPager.getInflatedPageView(3));

    this.schoolNameTextView = (TextView) view.findViewById(R.id.subpage_onboarding_pre_tour_name_textview);
    this.studentButton = (OLLButton) view.findViewById(R.id.subpage_onboarding_pre_tour_option_student_button);
    this.facultyStaffButton = (OLLButton) view.findViewById(R.id.subpage_onboarding_pre_tour_option_faculty_staff_button);
    this.visitorButton = (OLLButton) view.findViewById(R.id.subpage_onboarding_pre_tour_option_visitor_button);

    // get images
    AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), pageEvents.imageView, R.drawable.pretour_events_nodpi);
    pageEvents.titleTextView.setText(R.string.onboarding_page_title_events);
    pageEvents.descriptionTextView.setText(R.string.onboarding_page_description_events);
    // Each page's text shadow uses that page's own background color from the array.
    AndroidUtils.setTextViewShadowColor(pageEvents.titleTextView, this.pagesBackgroundColors[0]);
    AndroidUtils.setTextViewShadowColor(pageEvents.descriptionTextView, this.pagesBackgroundColors[0]);

    AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), pageAlerts.imageView, R.drawable.pretour_alerts_nodpi);
    pageAlerts.titleTextView.setText(R.string.onboarding_page_title_alerts);
    pageAlerts.descriptionTextView.setText(R.string.onboarding_page_description_alerts);
    AndroidUtils.setTextViewShadowColor(pageAlerts.titleTextView, this.pagesBackgroundColors[1]);
    AndroidUtils.setTextViewShadowColor(pageAlerts.descriptionTextView, this.pagesBackgroundColors[1]);

    AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), pageFind.imageView, R.drawable.pretour_find_nodpi);
    pageFind.titleTextView.setText(R.string.onboarding_page_title_find);
    pageFind.descriptionTextView.setText(R.string.onboarding_page_description_find);
    AndroidUtils.setTextViewShadowColor(pageFind.titleTextView, this.pagesBackgroundColors[2]);
    AndroidUtils.setTextViewShadowColor(pageFind.descriptionTextView, this.pagesBackgroundColors[2]);

    AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), pageSocial.imageView, R.drawable.pretour_social_nodpi);
    pageSocial.titleTextView.setText(R.string.onboarding_page_title_social);
    pageSocial.descriptionTextView.setText(R.string.onboarding_page_description_social);
    AndroidUtils.setTextViewShadowColor(pageSocial.titleTextView, this.pagesBackgroundColors[3]);
    AndroidUtils.setTextViewShadowColor(pageSocial.descriptionTextView, this.pagesBackgroundColors[3]);

    // bottom image
    ImageView bottomImage = (ImageView) view.findViewById(R.id.subpage_onboarding_pre_tour_bottom_image);
    AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), bottomImage, R.drawable.pretour_bottom_nodpi);

    // bottom button
    this.bottomActionButtonBackground = view.findViewById(R.id.page_campus_guide_banner_page_bottom_button_background);
    this.bottomActionButton = (TextView) view.findViewById(R.id.page_campus_guide_banner_page_bottom_button);
    // The listener is built with an undefined action because the action to report depends on the
    // page. bottomActionButtonClick passes the real action only when registration opens.
    this.bottomActionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

      @Override
      public void onClickImpl(View v, OLLAUIActionListenerCallback listener) {
        OnboardingPreTourSubPage.this.bottomActionButtonClick(listener);
      }
    });

    // listener for model
    this.addModelListener(new OLLModelAdapter() {
      @Override
      public void appConfigurationChanged() {
        // Each of these three model events calls refreshUI. Before initialization this retries the
        // setup, for example once cached tile images arrive; after it, refreshUIRun does nothing.
        OnboardingPreTourSubPage.this.refreshUI();
      }

      @Override
      public void permanentCachedImagesUpdated() {
        OnboardingPreTourSubPage.this.refreshUI();
      }

      @Override
      public void schoolChanged() {
        OnboardingPreTourSubPage.this.refreshUI();
      }
    });

    // listeners for user action
    this.studentButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_STUDENT) {

      @Override
      public void onClickImpl(View v, OLLAUIActionListenerCallback listener) {
        // Student and faculty/staff (1 and 2) keep the page open for the tour, while visitor (3)
        // closes it inside actionChoiceButton.
        OnboardingPreTourSubPage.this.actionChoiceButton(1);
        listener.onUIActionCompleted();
      }
    });
    this.facultyStaffButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_FACULTY) {

      @Override
      public void onClickImpl(View v, OLLAUIActionListenerCallback listener) {
        OnboardingPreTourSubPage.this.actionChoiceButton(2);
        listener.onUIActionCompleted();
      }
    });
    this.visitorButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_VISITOR) {

      @Override
      public void onClickImpl(View v, OLLAUIActionListenerCallback listener) {
        OnboardingPreTourSubPage.this.actionChoiceButton(3);
        listener.onUIActionCompleted();
      }
    });

    // listener for page change
    this.viewPager.setOnPageChangeListener(new OLLAOnPageChangeListener(this.viewPager) {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The blend uses the container's measured width, the same width passed in the initial call
        // below.
        OnboardingPreTourSubPage.this.updateBackgroundColor(position, positionOffsetPixels,
            OnboardingPreTourSubPage.this.viewPagerContainer.getMeasuredWidth());
      }
    });
    // At offset 0 the blend returns exactly the first page's color, since c1*w/w equals c1. If the
    // width is still 0, w becomes 1.
    this.updateBackgroundColor(0, 0, this.viewPagerContainer.getMeasuredWidth());
  }

  @Override
  public void viewAdded() {
    super.viewAdded();

    // Adding the view makes the first setup attempt. Later attempts come from the model listeners.
    this.refreshUI();
  }

  @Override
  protected void refreshUIRun() {

    // Setup runs only when the school and the configuration are both loaded and createTileURLList
    // returns non-null. Otherwise the flag stays false and the next refresh tries again.
    if (!this.initialized) {
      SchoolInfoSubModel schoolInfo = this.controller.getModel().getSchoolInfo();
      School school = schoolInfo.getSchool();
      AppConfiguration appConfiguration = schoolInfo.getAppConfiguration();
      if (school != null && appConfiguration != null) {

        String name = school.name;
        String logo = school.logo_url;
        if (Utils.isStringNullOrEmpty(logo)) {
          // An empty school logo URL is replaced by an internal drawable URL, so the main round
          // image always gets a non-empty URL.
          logo = AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.flat_tour_background);
        }
        List<String> tileImageURLList = this.createTileURLList(schoolInfo, appConfiguration, schoolInfo.getSchoolMainUnion());

        if (tileImageURLList != null) {
          // all the tile images are available
          this.initializeAfterLoad(schoolInfo, name, logo, tileImageURLList);
          this.initialized = true;
        }

      }
    }
  }

  @Override
  public boolean isFullScreen() {
    return true;
  }

  @Override
  protected boolean isFullScreenOverridesMultiPane() {
    return true;
  }

  @Override
  public int getOutAnimation() {
    return 4;
  }

  @Override
  public int getInAnimation() {
    return -1;
  }

  @Override
  public boolean interceptBackButtonAction() {

    // Back moves one page toward the start and resets the button to white with black "next". The
    // page it moves to is always before the last one, so that is the right label. On page 0 the
    // base class handles back.
    int currentPageByIndex = this.viewPager.getCurrentPageByIndex();
    if (currentPageByIndex > 0) {
      this.bottomActionButtonBackground.setBackgroundColor(Color.WHITE);
      this.bottomActionButton.setText(R.string.next);
      this.bottomActionButton.setTextColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.black));
      this.viewPager.setCurrentPageByIndex(currentPageByIndex - 1, true);
      return true;
    }
    else {
      // let super deal with it
      return super.interceptBackButtonAction();
    }
  }

  @NonNull
  @Override
  public OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.ONBOARDING;
  }

  private static class TourPageViewHolder {

    final ImageView imageView;
    public final TextView titleTextView;
    public final TextView descriptionTextView;

    TourPageViewHolder(View pageView) {
      // Each tour page must contain these three view IDs; they are looked up once per page in
      // initComponents.
      this.imageView = (ImageView) pageView.findViewById(R.id.page_campus_guide_banner_page_image);
      this.titleTextView = (TextView) pageView.findViewById(R.id.page_campus_guide_banner_page_title);
      this.descriptionTextView = (TextView) pageView.findViewById(R.id.page_campus_guide_banner_page_description);
    }

  }

}
