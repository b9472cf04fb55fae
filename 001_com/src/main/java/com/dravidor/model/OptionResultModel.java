/*
 * Wraps the option list for a question and derives counts and percentages from it. Option ids are
 * matched against an answer id case-insensitively.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.utils.StringUtils;

import java.util.List;

public class OptionResultModel extends BaseModel {

    public List<OptionItem> data;

    public OptionResultModel(List<OptionItem> data){
        this.data = data;
    }

    /**
     * Returns the count of the first option whose id matches, or 0 for a null list, a blank answer
     * or no match.
     */
    public int getCorrectAnswerCount(String answer){
        if(data == null || StringUtils.isBlank(answer)){
            return 0;
        }

        for (OptionItem optionItem : data){
            if(answer.equalsIgnoreCase(optionItem.optionId)){
                return optionItem.count;
            }
        }

        return 0;
    }

    /**
     * 获得指定答案的选项的数量
     * @param answer 选项id
     * @return 返回答案的个数
     */
    public int getAnswerCount(String answer){
        if(data == null || StringUtils.isBlank(answer)){
            return 0;
        }

        for (OptionItem optionItem : data){
            if(answer.equalsIgnoreCase(optionItem.optionId)){
                return optionItem.count;
            }
        }

        return 0;
    }

    /**
     * return总数与该答案所占百分比，如果没数据返回{0,0}
     */
    public int[] getAnswerResult(String answer){
        int[] result = {0, 0};

        if(data == null || StringUtils.isBlank(answer)){
            return result;
        }

        int count = 0;
        int totalCount = 0;

        // Unlike getAnswerCount, a later option with the same id overwrites count here, and every
        // option's count adds to the total.
        for (OptionItem optionItem : data){
            if(answer.equalsIgnoreCase(optionItem.optionId)){
                count = optionItem.count;
            }

            totalCount += optionItem.count;
        }

        // A zero total keeps {0, 0}, which also avoids dividing by zero.
        if(totalCount != 0){
            result[0] = totalCount;
            // Integer division truncates: counts 3 and 1, with the answer on the second, give
            // total 4 and 1*100/4 = 25 percent.
            result[1] = count * 100 / totalCount;
        }

        return result;
    }

    /**
     * A position outside the list makes List.get throw IndexOutOfBoundsException.
     */
    public OptionItem getItem(int position){
        return data.get(position);
    }

}
