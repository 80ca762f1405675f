/*
 * Every text lookup returns a literal equal to its method's name, so screens draw identifiers. For
 * example, OptionsScreen's sound line reads "soundLabel: onLabel". The two array methods build a
 * new array on each call, filled with one repeated name. There is no state: cinitclone and clears
 * do nothing.
 */
package game;

/**
 * The game's texts. Each method returns its own name; the texts themselves are not in this tree.
 */
public final class Strings {

    static {
        Static.regClass(20);
        cinitclone();
    }

    /**
     * Empty: Strings has no static fields to set.
     */
    public static void cinitclone() {
    }

    /**
     * Empty: there is nothing to release.
     */
    public static void clears() {
    }

    public static String aboutText() {
        return "aboutText";
    }

    public static String amountLabel() {
        return "amountLabel";
    }

    public static String amountSuffix() {
        return "amountSuffix";
    }

    public static String amountUnit() {
        return "amountUnit";
    }

    public static String applyLabel() {
        return "applyLabel";
    }

    public static String autoSaveLabel() {
        return "autoSaveLabel";
    }

    /**
     * Label of OptionsScreen's back command.
     */
    public static String backLabel() {
        return "backLabel";
    }

    public static String backText() {
        return "backText";
    }

    public static String balanceLabel() {
        return "balanceLabel";
    }

    public static String betOptionText() {
        return "betOptionText";
    }

    public static String betPromptText() {
        return "betPromptText";
    }

    public static String betTooHighText() {
        return "betTooHighText";
    }

    public static String bossMode() {
        return "bossMode";
    }

    public static String buyCommand() {
        return "buyCommand";
    }

    public static String buyGemText() {
        return "buyGemText";
    }

    public static String buyGoldText() {
        return "buyGoldText";
    }

    public static String buyLabel() {
        return "buyLabel";
    }

    public static String buyingText() {
        return "buyingText";
    }

    public static String cameraModeHint() {
        return "cameraModeHint";
    }

    public static String cancelLabel() {
        return "cancelLabel";
    }

    public static String cancelReadyLabel() {
        return "cancelReadyLabel";
    }

    public static String cardEmptyText() {
        return "cardEmptyText";
    }

    public static String carouselBackText() {
        return "carouselBackText";
    }

    public static String centerKeyText() {
        return "centerKeyText";
    }

    public static String changeValue() {
        return "changeValue";
    }

    public static String chooseText() {
        return "chooseText";
    }

    public static String claimText() {
        return "claimText";
    }

    public static String clanMenu() {
        return "clanMenu";
    }

    public static String clockLabel() {
        return "clockLabel";
    }

    public static String closeText() {
        return "closeText";
    }

    public static String codeEmptyText() {
        return "codeEmptyText";
    }

    public static String coinUnit() {
        return "coinUnit";
    }

    public static String confirmLabel() {
        return "confirmLabel";
    }

    public static String confirmPrefix() {
        return "confirmPrefix";
    }

    public static String confirmPricePrompt() {
        return "confirmPricePrompt";
    }

    public static String confirmSpecialItem() {
        return "confirmSpecialItem";
    }

    public static String confirmText() {
        return "confirmText";
    }

    public static String connectingText() {
        return "connectingText";
    }

    public static String connectionLostText() {
        return "connectionLostText";
    }

    public static String cooldownText() {
        return "cooldownText";
    }

    public static String countLabel() {
        return "countLabel";
    }

    public static String countUnit() {
        return "countUnit";
    }

    public static String currencyLabel() {
        return "currencyLabel";
    }

    public static String currentSlotLabel() {
        return "currentSlotLabel";
    }

    public static String daysLabel() {
        return "daysLabel";
    }

    public static String daysUnit() {
        return "daysUnit";
    }

    public static String deletingText() {
        return "deletingText";
    }

    public static String drawResultText() {
        return "drawResultText";
    }

    public static String emptyCellText() {
        return "emptyCellText";
    }

    public static String emptyHint() {
        return "emptyHint";
    }

    public static String emptyHintMore() {
        return "emptyHintMore";
    }

    public static String emptyTitle() {
        return "emptyTitle";
    }

    public static String endRoundFundsErrorText() {
        return "endRoundFundsErrorText";
    }

    public static String endRoundText() {
        return "endRoundText";
    }

    public static String entryActionText() {
        return "entryActionText";
    }

    public static String entryListTitleText() {
        return "entryListTitleText";
    }

    public static String entryText() {
        return "entryText";
    }

    public static String equipTitle() {
        return "equipTitle";
    }

    public static String equipment() {
        return "equipment";
    }

    public static String equipmentShop() {
        return "equipmentShop";
    }

    public static String exitConfirmAltText() {
        return "exitConfirmAltText";
    }

    public static String exitConfirmText() {
        return "exitConfirmText";
    }

    public static String exitLabel() {
        return "exitLabel";
    }

    public static String exitQuestion() {
        return "exitQuestion";
    }

    public static String extraLabel() {
        return "extraLabel";
    }

    public static String fifthStatName() {
        return "fifthStatName";
    }

    public static String firstCurrencyCommand() {
        return "firstCurrencyCommand";
    }

    public static String firstCurrencyUnit() {
        return "firstCurrencyUnit";
    }

    public static String firstMenuLabel() {
        return "firstMenuLabel";
    }

    public static String firstStatLabel() {
        return "firstStatLabel";
    }

    public static String firstStatName() {
        return "firstStatName";
    }

    public static String foundPlayerPrefix() {
        return "foundPlayerPrefix";
    }

    public static String foundPlayerSuffix() {
        return "foundPlayerSuffix";
    }

    public static String fourthStatName() {
        return "fourthStatName";
    }

    public static String frameLimitLabel() {
        return "frameLimitLabel";
    }

    public static String frameStepLabel() {
        return "frameStepLabel";
    }

    public static String freeMode() {
        return "freeMode";
    }

    public static String friends() {
        return "friends";
    }

    public static String gemLabel() {
        return "gemLabel";
    }

    public static String gemUnit() {
        return "gemUnit";
    }

    public static String getAchievementLabel() {
        return "getAchievementLabel";
    }

    public static String getActionLabel() {
        return "getActionLabel";
    }

    public static String getBackLabel() {
        return "getBackLabel";
    }

    public static String getBetLabel() {
        return "getBetLabel";
    }

    public static String getCloseLabel() {
        return "getCloseLabel";
    }

    public static String getCoinUnit() {
        return "getCoinUnit";
    }

    public static String getCoinWarning() {
        return "getCoinWarning";
    }

    public static String getEmptyLine1() {
        return "getEmptyLine1";
    }

    public static String getEmptyLine2() {
        return "getEmptyLine2";
    }

    public static String getEmptyLine3() {
        return "getEmptyLine3";
    }

    public static String getGoldUnit() {
        return "getGoldUnit";
    }

    public static String getHeaderText() {
        return "getHeaderText";
    }

    public static String getInviteInputLabel() {
        return "getInviteInputLabel";
    }

    public static String getInviteLabel() {
        return "getInviteLabel";
    }

    public static String getInviteSentMessage() {
        return "getInviteSentMessage";
    }

    public static String getLoadingText() {
        return "getLoadingText";
    }

    public static String getLoseSuffix() {
        return "getLoseSuffix";
    }

    public static String getMessageText() {
        return "getMessageText";
    }

    public static String getNameLabel() {
        return "getNameLabel";
    }

    public static String getNamePrompt() {
        return "getNamePrompt";
    }

    public static String getNothingText() {
        return "getNothingText";
    }

    /** Callers index this array (ItemMenu: labels[mode], mode 1..5); every entry is the method's own name. */
    public static String[] getOptionLabels() {
        // Six entries, so indexes 0..5 are valid; a mode of 6 or more throws
        // ArrayIndexOutOfBoundsException.
        String[] a = new String[6];
        for (int i = 0; i < a.length; i++) {
            // Each call builds a new array, so a caller that changes an entry does not change what
            // the next caller gets.
            a[i] = "getOptionLabels";
        }
        return a;
    }

    public static String getPendingPrefix() {
        return "getPendingPrefix";
    }

    public static String getPlayerLabel() {
        return "getPlayerLabel";
    }

    public static String getPrizeLabel() {
        return "getPrizeLabel";
    }

    public static String getPromptText() {
        return "getPromptText";
    }

    public static String getRankExpLabel() {
        return "getRankExpLabel";
    }

    public static String getRankMessage() {
        return "getRankMessage";
    }

    public static String getRankSubtitle() {
        return "getRankSubtitle";
    }

    public static String getRankSuffix() {
        return "getRankSuffix";
    }

    public static String getRankTitle() {
        return "getRankTitle";
    }

    public static String getRefreshLabel() {
        return "getRefreshLabel";
    }

    public static String getRewardPrefix() {
        return "getRewardPrefix";
    }

    public static String getRightLabel() {
        return "getRightLabel";
    }

    public static String getSelectLabel() {
        return "getSelectLabel";
    }

    public static String getSentMessage() {
        return "getSentMessage";
    }

    public static String getSpinLabel() {
        return "getSpinLabel";
    }

    public static String getSubmenuLabel() {
        return "getSubmenuLabel";
    }

    public static String getTitle() {
        return "getTitle";
    }

    public static String getUseDoneMessage() {
        return "getUseDoneMessage";
    }

    public static String getUseItemLabel() {
        return "getUseItemLabel";
    }

    public static String getWinSuffix() {
        return "getWinSuffix";
    }

    public static String goldLabel() {
        return "goldLabel";
    }

    public static String goldUnit() {
        return "goldUnit";
    }

    public static String headerLeft() {
        return "headerLeft";
    }

    public static String helpText() {
        return "helpText";
    }

    public static String hostLabel() {
        return "hostLabel";
    }

    public static String infoLabel() {
        return "infoLabel";
    }

    public static String infoText() {
        return "infoText";
    }

    public static String inputPrompt() {
        return "inputPrompt";
    }

    public static String inventoryFull() {
        return "inventoryFull";
    }

    public static String itemLimitPrefixText() {
        return "itemLimitPrefixText";
    }

    public static String itemLimitSuffixText() {
        return "itemLimitSuffixText";
    }

    /** Callers index this array (ShopItem: names[type], type 0..38 like tierTable); every entry is the method's own name. */
    public static String[] itemNames() {
        // 39 entries, indexes 0..38; a type of 39 throws ArrayIndexOutOfBoundsException.
        String[] a = new String[39];
        for (int i = 0; i < a.length; i++) {
            // Filled fresh on each call, like getOptionLabels, so changes made by one caller do
            // not carry over.
            a[i] = "itemNames";
        }
        return a;
    }

    public static String itemPanelTitle() {
        return "itemPanelTitle";
    }

    public static String itemPrefix() {
        return "itemPrefix";
    }

    public static String itemShop() {
        return "itemShop";
    }

    public static String itemUnavailableText() {
        return "itemUnavailableText";
    }

    public static String itemsTitle() {
        return "itemsTitle";
    }

    public static String joinMenu() {
        return "joinMenu";
    }

    public static String kickReadyErrorText() {
        return "kickReadyErrorText";
    }

    public static String labelBack() {
        return "labelBack";
    }

    public static String labelClear() {
        return "labelClear";
    }

    public static String labelDelete() {
        return "labelDelete";
    }

    public static String labelOpen() {
        return "labelOpen";
    }

    public static String labelRefresh() {
        return "labelRefresh";
    }

    public static String labelRename() {
        return "labelRename";
    }

    public static String labelView() {
        return "labelView";
    }

    public static String leavingText() {
        return "leavingText";
    }

    public static String leftCommandLabel() {
        return "leftCommandLabel";
    }

    public static String levelListTitle() {
        return "levelListTitle";
    }

    public static String levelRequiredPrefix() {
        return "levelRequiredPrefix";
    }

    public static String levelRequiredSuffix() {
        return "levelRequiredSuffix";
    }

    public static String listTitle() {
        return "listTitle";
    }

    public static String loginMenu() {
        return "loginMenu";
    }

    public static String loginNotice() {
        return "loginNotice";
    }

    public static String loseResultText() {
        return "loseResultText";
    }

    public static String lossesLabel() {
        return "lossesLabel";
    }

    public static String luckyWheel() {
        return "luckyWheel";
    }

    public static String manageExtraLabel() {
        return "manageExtraLabel";
    }

    public static String manageLabel() {
        return "manageLabel";
    }

    public static String messageSentText() {
        return "messageSentText";
    }

    public static String messages() {
        return "messages";
    }

    public static String missions() {
        return "missions";
    }

    public static String modeText() {
        return "modeText";
    }

    public static String moreOptions() {
        return "moreOptions";
    }

    public static String nameLabel() {
        return "nameLabel";
    }

    public static String nameTooShortText() {
        return "nameTooShortText";
    }

    public static String newValueEmpty() {
        return "newValueEmpty";
    }

    public static String newValuePrompt() {
        return "newValuePrompt";
    }

    public static String nextLevelLabel() {
        return "nextLevelLabel";
    }

    public static String nextSlotLabel() {
        return "nextSlotLabel";
    }

    public static String noClanNotice() {
        return "noClanNotice";
    }

    public static String noEffectsText() {
        return "noEffectsText";
    }

    public static String noItemsText() {
        return "noItemsText";
    }

    public static String noLabel() {
        return "noLabel";
    }

    public static String noResultsText() {
        return "noResultsText";
    }

    public static String notEnoughMoney() {
        return "notEnoughMoney";
    }

    public static String notEnoughText() {
        return "notEnoughText";
    }

    /**
     * Shown on OptionsScreen's sound line while SoundManager's volume is 0.
     */
    public static String offLabel() {
        return "offLabel";
    }

    public static String oldValueEmpty() {
        return "oldValueEmpty";
    }

    public static String oldValuePrompt() {
        return "oldValuePrompt";
    }

    /**
     * Shown on the sound line for any non-zero volume, which switchSound sets to 5.
     */
    public static String onLabel() {
        return "onLabel";
    }

    public static String optionLabel() {
        return "optionLabel";
    }

    public static String optionText() {
        return "optionText";
    }

    /**
     * Title drawn at the top of OptionsScreen.
     */
    public static String optionsMenu() {
        return "optionsMenu";
    }

    public static String optionsText() {
        return "optionsText";
    }

    public static String ownedLabel() {
        return "ownedLabel";
    }

    public static String passwordLabel() {
        return "passwordLabel";
    }

    public static String passwordOptionText() {
        return "passwordOptionText";
    }

    public static String passwordSaved() {
        return "passwordSaved";
    }

    public static String payWithCoin() {
        return "payWithCoin";
    }

    public static String payWithGold() {
        return "payWithGold";
    }

    public static String playMenu() {
        return "playMenu";
    }

    public static String playModes() {
        return "playModes";
    }

    /**
     * Wait-screen text of RefreshListAction and RegisterAction.
     */
    public static String pleaseWait() {
        return "pleaseWait";
    }

    public static String pleaseWaitText() {
        return "pleaseWaitText";
    }

    public static String practice() {
        return "practice";
    }

    public static String priceLabel() {
        return "priceLabel";
    }

    public static String profileMenu() {
        return "profileMenu";
    }

    public static String profileOptions() {
        return "profileOptions";
    }

    public static String progressText() {
        return "progressText";
    }

    public static String purchaseSentText() {
        return "purchaseSentText";
    }

    public static String quantityTitle() {
        return "quantityTitle";
    }

    public static String quantityUnit() {
        return "quantityUnit";
    }

    public static String quickPlay() {
        return "quickPlay";
    }

    public static String randomMode() {
        return "randomMode";
    }

    public static String rangeLabel() {
        return "rangeLabel";
    }

    public static String rangeMaxUnit() {
        return "rangeMaxUnit";
    }

    public static String rangeMinUnit() {
        return "rangeMinUnit";
    }

    public static String ranking() {
        return "ranking";
    }

    public static String rankingText() {
        return "rankingText";
    }

    public static String readyFundsErrorText() {
        return "readyFundsErrorText";
    }

    public static String readyLabel() {
        return "readyLabel";
    }

    public static String readySentText() {
        return "readySentText";
    }

    public static String reassignText() {
        return "reassignText";
    }

    public static String rememberLabel() {
        return "rememberLabel";
    }

    public static String removeDoneText() {
        return "removeDoneText";
    }

    public static String removeOptionText() {
        return "removeOptionText";
    }

    public static String renamePrompt() {
        return "renamePrompt";
    }

    public static String renamedText() {
        return "renamedText";
    }

    public static String repeatValueEmpty() {
        return "repeatValueEmpty";
    }

    public static String repeatValuePrompt() {
        return "repeatValuePrompt";
    }

    /**
     * Message shown by SmsFailedAction.
     */
    public static String requestFailedText() {
        return "requestFailedText";
    }

    public static String requestRejectedText() {
        return "requestRejectedText";
    }

    public static String requestSucceededText() {
        return "requestSucceededText";
    }

    public static String requestText() {
        return "requestText";
    }

    public static String resetLabel() {
        return "resetLabel";
    }

    public static String returnLabel() {
        return "returnLabel";
    }

    public static String rewardLabel() {
        return "rewardLabel";
    }

    public static String rightKeyText() {
        return "rightKeyText";
    }

    /**
     * Prompt of the input dialog that RoomOptionAction opens.
     */
    public static String roomOptionText() {
        return "roomOptionText";
    }

    public static String saveChangesText() {
        return "saveChangesText";
    }

    public static String scoreLabel() {
        return "scoreLabel";
    }

    public static String screenTitle() {
        return "screenTitle";
    }

    public static String secondCurrencyCommand() {
        return "secondCurrencyCommand";
    }

    public static String secondCurrencyUnit() {
        return "secondCurrencyUnit";
    }

    public static String secondStatLabel() {
        return "secondStatLabel";
    }

    public static String secondStatName() {
        return "secondStatName";
    }

    public static String secondaryCommand() {
        return "secondaryCommand";
    }

    /**
     * Label of OptionsScreen's centre command, which switches the sound.
     */
    public static String selectLabel() {
        return "selectLabel";
    }

    public static String selectPlayerLabel() {
        return "selectPlayerLabel";
    }

    public static String selectText() {
        return "selectText";
    }

    /**
     * Message shown by SmsSentAction.
     */
    public static String sentText() {
        return "sentText";
    }

    public static String setPasswordText() {
        return "setPasswordText";
    }

    public static String settingsLabel() {
        return "settingsLabel";
    }

    public static String shop() {
        return "shop";
    }

    public static String shopBackText() {
        return "shopBackText";
    }

    public static String shopMenu() {
        return "shopMenu";
    }

    public static String shopTitle() {
        return "shopTitle";
    }

    public static String skipLabel() {
        return "skipLabel";
    }

    public static String smsUnavailableText() {
        return "smsUnavailableText";
    }

    /**
     * Start of OptionsScreen's sound line, followed by ": " and onLabel or offLabel.
     */
    public static String soundLabel() {
        return "soundLabel";
    }

    public static String specialOptionText() {
        return "specialOptionText";
    }

    public static String specialPrefix() {
        return "specialPrefix";
    }

    public static String specialShop() {
        return "specialShop";
    }

    public static String startErrorText() {
        return "startErrorText";
    }

    public static String startLabel() {
        return "startLabel";
    }

    public static String startText() {
        return "startText";
    }

    public static String statLabel() {
        return "statLabel";
    }

    public static String statsLabel() {
        return "statsLabel";
    }

    public static String submittingText() {
        return "submittingText";
    }

    public static String teamSizeOptionText() {
        return "teamSizeOptionText";
    }

    public static String tertiaryCommand() {
        return "tertiaryCommand";
    }

    public static String thirdStatLabel() {
        return "thirdStatLabel";
    }

    public static String thirdStatName() {
        return "thirdStatName";
    }

    public static String timeLeftLabel() {
        return "timeLeftLabel";
    }

    public static String toggleFlagLabel() {
        return "toggleFlagLabel";
    }

    public static String toggleModeLabel() {
        return "toggleModeLabel";
    }

    public static String tutorialText1() {
        return "tutorialText1";
    }

    public static String tutorialText2() {
        return "tutorialText2";
    }

    public static String tutorialText3() {
        return "tutorialText3";
    }

    public static String tutorialText4() {
        return "tutorialText4";
    }

    public static String unlimitedLabel() {
        return "unlimitedLabel";
    }

    public static String unlimitedValue() {
        return "unlimitedValue";
    }

    public static String upgrade() {
        return "upgrade";
    }

    public static String upgradeLabel() {
        return "upgradeLabel";
    }

    public static String valueMismatch() {
        return "valueMismatch";
    }

    /**
     * Wait-screen text of SelectClassAction.
     */
    public static String waitText() {
        return "waitText";
    }

    public static String waitingText() {
        return "waitingText";
    }

    public static String winResultText() {
        return "winResultText";
    }

    public static String winsLabel() {
        return "winsLabel";
    }

    public static String yesLabel() {
        return "yesLabel";
    }
}
