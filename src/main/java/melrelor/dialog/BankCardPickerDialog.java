/*
 * Two-wheel picker for choosing a bank and then one of the card types that bank offers. create
 * inverts the map from card type to banks into per-bank type lists and stores them as the parallel
 * structures banks and typesPerBank. It then finds the preselected bank and type by
 * case-insensitive code. Turning the bank wheel swaps in that bank's type list. The confirm button
 * dismisses the dialog and reports the bank and type under the wheels to the BankCardPickListener.
 */
package melrelor.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.payment.R;
import com.fenvolin.payment.model.BankInfo;
import com.fenvolin.payment.model.CardType;
import com.fenvolin.payment.util.ThemeUtils;
import com.fenvolin.payment.widget.wheel.OnWheelChangedListener;
import com.fenvolin.payment.widget.wheel.WheelView;
import melrelor.wheel.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BankCardPickerDialog extends WheelPickerDialog {

    private ArrayWheelAdapter<BankInfo> bankAdapter;
    private ArrayWheelAdapter<CardType> cardTypeAdapter;

    private BankInfo[] banks;
    private LinkedHashMap<CardType, ArrayList<BankInfo>> cardTypesByBank;
    /**
     * Entry i holds the card types of banks[i]. The two must stay index-aligned, because the
     * wheels and the confirm handler look both up by the same position.
     */
    private ArrayList<CardType[]> typesPerBank;
    private BankCardPickListener listener;

    /**
     * Starting positions of the two wheels. cardTypeIndex is also rewritten as the type wheel
     * turns, and it caps the type position after a bank change.
     */
    private int bankIndex, cardTypeIndex;

    public static BankCardPickerDialog create(Context context, HashMap<CardType, ArrayList<BankInfo>> cardTypeMap, CardType selectedType, BankInfo selectedBank) {
        int theme = ThemeUtils.getPickDialogStyle(context.getTheme());
        BankCardPickerDialog bankCardPickerDialog = new BankCardPickerDialog(context, theme);

        // The grouped map is a LinkedHashMap, so banks appear in the order they are first met
        // while walking the card-type map, which itself follows HashMap iteration order.
        HashMap<BankInfo, ArrayList<CardType>> bankMap = groupByBank(cardTypeMap);

        bankCardPickerDialog.banks = new BankInfo[bankMap.size()];
        bankMap.keySet().toArray(bankCardPickerDialog.banks);

        bankCardPickerDialog.typesPerBank = new ArrayList<>();
        for (BankInfo bank : bankCardPickerDialog.banks) {
            ArrayList<CardType> cardTypes = bankMap.get(bank);
            CardType[] cardTypeArray = new CardType[cardTypes.size()];
            cardTypes.toArray(cardTypeArray);

            bankCardPickerDialog.typesPerBank.add(cardTypeArray);
        }

        // If no bank matches the selected code, bankIndex keeps its default of 0.
        if (selectedBank != null) {
            for (int bankIndex = 0; bankIndex < bankCardPickerDialog.banks.length; bankIndex++) {
                if (bankCardPickerDialog.banks[bankIndex].code.equalsIgnoreCase(selectedBank.code)) {
                    bankCardPickerDialog.bankIndex = bankIndex;
                    break;
                }
            }
        } else {
            bankCardPickerDialog.bankIndex = 0;
        }

        // The type is searched only among the chosen bank's types, and with no match cardTypeIndex
        // stays 0. Example: the selected bank is found at position 2 with types [A, B], and the
        // selected type is B, giving bankIndex 2 and cardTypeIndex 1.
        if (selectedType != null && bankCardPickerDialog.bankIndex < bankCardPickerDialog.typesPerBank.size()) {
            CardType[] cardTypeArray = bankCardPickerDialog.typesPerBank.get(bankCardPickerDialog.bankIndex);
            for (int typeIndex = 0; typeIndex < cardTypeArray.length; typeIndex++) {
                if (cardTypeArray[typeIndex].code.equalsIgnoreCase(selectedType.code)) {
                    bankCardPickerDialog.cardTypeIndex = typeIndex;
                    break;
                }
            }
        } else {
            bankCardPickerDialog.cardTypeIndex = 0;
        }

        return bankCardPickerDialog;
    }

    public BankCardPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setListener(BankCardPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog closes even when the guard below returns
                // without reporting anything.
                dismiss();

                // If the banks' data and initData order doesn't match, the data has error.
                if (typesPerBank.size() <= bankIndex || banks == null || banks.length <= bankIndex) {
                    return;
                }

                // The wheels' current positions decide what is reported. The type position indexes
                // the type array of the bank under the first wheel, which the bank-wheel listener
                // keeps in step.
                int selectCardTypePos = secondWheel.getCurrentItem();
                int selectBankPos = firstWheel.getCurrentItem();

                BankInfo selectedBank = banks[selectBankPos];
                CardType selectedType = typesPerBank.get(selectBankPos)[selectCardTypePos];

                if (listener != null) {
                    listener.onPicked(selectedType, selectedBank);
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        // If the banks' data and initData order doesn't match, the data has error.
        if (typesPerBank.size() <= bankIndex || banks == null || banks.length <= bankIndex) {
            return;
        }

        bankAdapter = new ArrayWheelAdapter<>(getContext(), banks); // 当前银行
        cardTypeAdapter = new ArrayWheelAdapter<>(getContext(), typesPerBank.get(bankIndex));

        bankAdapter.setItemResource(R.layout.pay_item_wheel_text);
        bankAdapter.setItemTextResource(R.id.text);

        cardTypeAdapter.setItemResource(R.layout.pay_item_wheel_text);
        cardTypeAdapter.setItemTextResource(R.id.text);

        firstWheel.setViewAdapter(bankAdapter);
        secondWheel.setViewAdapter(cardTypeAdapter);

        firstWheel.setCurrentItem(bankIndex);
        secondWheel.setCurrentItem(cardTypeIndex);

        firstWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // A new adapter replaces the type wheel's items with the newly chosen bank's
                // types.
                ArrayWheelAdapter<CardType> cardTypeAdapter = new ArrayWheelAdapter<>(getContext(), typesPerBank.get(newValue));
                cardTypeAdapter.setItemResource(R.layout.pay_item_wheel_text);
                cardTypeAdapter.setItemTextResource(R.id.text);

                secondWheel.setViewAdapter(cardTypeAdapter);

                // Keeps the last chosen type position if the new bank has enough types, otherwise
                // clamps to its last type. Example: cardTypeIndex 3 with a bank offering two types
                // gives position 1.
                int cardTypeWheelCurrent = Math.min(cardTypeIndex, cardTypeAdapter.getItemsCount() - 1);
                secondWheel.setCurrentItem(cardTypeWheelCurrent);
            }
        });
        secondWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Remembers the user's type position so it carries over when the bank changes.
                cardTypeIndex = newValue;
            }
        });

    }

    /**
     * Inverts a map from card type to banks into a map from bank to card types. Each bank gets its
     * own copy of a card type carrying that bank's status, payDesc, needCvv, payMode and needDate,
     * so one type can show different settings for different banks.
     */
    private static HashMap<BankInfo, ArrayList<CardType>> groupByBank(HashMap<CardType, ArrayList<BankInfo>> map) {
        HashMap<BankInfo, ArrayList<CardType>> bankGroupedMap = new LinkedHashMap<>();
        for (CardType cardType : map.keySet()) {
            ArrayList<BankInfo> bankInfos = map.get(cardType);
            for (BankInfo bankInfo : bankInfos) {
                ArrayList<CardType> typeList = bankGroupedMap.get(bankInfo);
                if (typeList == null) {
                    typeList = new ArrayList<>();
                    bankGroupedMap.put(bankInfo, typeList);
                }
                if (!typeList.contains(cardType)) {
                    // Clone a new card type by base one.
                    CardType newCardType = new CardType(cardType.code, cardType.text);
                    newCardType.status = bankInfo.status;
                    newCardType.payDesc = bankInfo.payDesc;

                    newCardType.needCvv = bankInfo.needCvv;
                    newCardType.payMode = bankInfo.payMode;
                    newCardType.needDate = bankInfo.needDate;

                    typeList.add(newCardType);
                }
            }
        }

        return bankGroupedMap;
    }

    public interface BankCardPickListener {

        public void onPicked(CardType cardType, BankInfo bankInfo);

    }
}
